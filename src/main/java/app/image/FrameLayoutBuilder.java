/*
 * Computes two circular photo regions for a bitmap of the given size and packs them into a
 * CropRegions with the size, the centre points and the squares.
 */
package app.image;

import android.content.Context;
import android.graphics.Rect;

import app.crop.model.CropRegions;
import app.crop.model.RectBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the embed frame's photo regions from the bitmap size: two equal round regions side by side
 * along the longer side. Each point holds the centre (left/top), the inner radius (right) and the fade
 * width (bottom) that ShadowRenderer reads; each rect is the region's outer square.
 */
public class FrameLayoutBuilder {

    public static CropRegions buildRegionConfig(Context context, int width, int height, String imagePath, boolean unused) {
        boolean landscape = width >= height;
        int longSide = landscape ? width : height;
        int shortSide = landscape ? height : width;
        // The radius is 80% of the smaller of half the short side and a quarter of the long side:
        // 1000 x 600 gives min(300, 250) x 0.8 = 200, fade 40, inner radius 160.
        int outer = (int) (Math.min(shortSide / 2f, longSide / 4f) * 0.8f);
        int fade = Math.max(1, outer / 5);
        List<RectBounds> points = new ArrayList<>();
        List<Rect> rects = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Centres sit at one quarter and three quarters of the long side: 250 and 750 for
            // width 1000, at cy 300, giving squares 50..450 and 550..950 across and 100..500 down.
            int along = longSide * (2 * i + 1) / 4;
            int cx = landscape ? along : width / 2;
            int cy = landscape ? height / 2 : along;
            RectBounds point = new RectBounds();
            point.setLeft(cx);
            point.setTop(cy);
            point.setRight(outer - fade);
            point.setBottom(fade);
            points.add(point);
            rects.add(new Rect(cx - outer, cy - outer, cx + outer, cy + outer));
        }
        CropRegions regions = new CropRegions();
        regions.setWidth(width);
        regions.setHeight(height);
        regions.setPoints(points);
        regions.setRects(rects);
        return regions;
    }
}
