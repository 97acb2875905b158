/*
 * Fills the stroke with a repeating grain bitmap of drawColor whose cells have random alpha.
 * preparePaint builds the grain shader on first use, rebuilds it only when drawColor or
 * shapeOption has changed since, and then sets it on the paint. The cell size comes from the
 * screen density, so the grain looks the same size on any screen.
 */
package app.common.draw.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;

import java.util.Random;

import app.common.draw.config.DrawingTools;

/** A grainy stroke, like chalk; the shape option makes the grain coarser. */
public class TextureBrush extends Brush {
    private final float density;
    private BitmapShader grain;
    private int grainColor, grainOption;

    public TextureBrush(Context context) {
        super(DrawingTools.TEXTURE);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void preparePaint() {
        super.preparePaint();
        if (grain == null || grainColor != drawColor || grainOption != shapeOption) {
            grain = makeGrain();
            grainColor = drawColor;
            grainOption = shapeOption;
        }
        paint.setShader(grain);
    }

    private BitmapShader makeGrain() {
        // Cell size in pixels is 1.5 dp, or 3 dp when shapeOption is set: density 2 gives 3 or 6,
        // so the tile of 16 by 16 cells is 48 or 96 pixels.
        int cell = Math.max(1, Math.round((shapeOption != 0 ? 3 : 1.5f) * density));
        Bitmap grain = Bitmap.createBitmap(16 * cell, 16 * cell, Bitmap.Config.ARGB_8888);
        // Fixed seed, so a rebuilt tile keeps the same pattern and only its colour or coarseness
        // changes.
        Random random = new Random(7);
        for (int y = 0; y < grain.getHeight(); y += cell) {
            for (int x = 0; x < grain.getWidth(); x += cell) {
                // Alpha runs from 90 to 255, so no cell is fully clear.
                int alpha = 90 + random.nextInt(166);
                int color = Color.argb(alpha, Color.red(drawColor), Color.green(drawColor), Color.blue(drawColor));
                for (int dy = 0; dy < cell; dy++) {
                    for (int dx = 0; dx < cell; dx++) {
                        grain.setPixel(x + dx, y + dy, color);
                    }
                }
            }
        }
        // REPEAT in both directions tiles the bitmap over the whole canvas.
        return new BitmapShader(grain, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
