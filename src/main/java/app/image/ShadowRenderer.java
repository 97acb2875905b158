package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import app.crop.model.RectBounds;

import java.util.List;

public class ShadowRenderer {

    /**
     * Static, so it holds the scale from the most recent call only. It starts at 1 (regions given in
     * bitmap pixels), because the embed view may build its handles from it before the first render.
     */
    public static float ratio = 1;


    public static Bitmap renderShadowedBitmap(Context context, List<RectBounds> shadowBounds, float width, float height, int drawableResId, float imgWidth,float imgHeight) {
        // For example, width 540 and imgWidth 1080 give a ratio of 0.5, so a left of 200 becomes
        // 100. The caller's bounds are changed in place, so a second call on the same list scales
        // them again.
        ratio = width / imgWidth;
        Log.e("ratio", "" + ratio);
        for (int i = 0; i < shadowBounds.size(); i++) {
            shadowBounds.get(i).setLeft(shadowBounds.get(i).getLeft() * ratio);
            shadowBounds.get(i).setTop(shadowBounds.get(i).getTop() * ratio);
            shadowBounds.get(i).setRight(shadowBounds.get(i).getRight() * ratio);
            shadowBounds.get(i).setBottom(shadowBounds.get(i).getBottom() * ratio);
        }

        Bitmap circle = BitmapFactory.decodeResource(context.getResources(), drawableResId);
        Rect circleRect = new Rect(0, 0, circle.getWidth(), circle.getHeight());
        Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint alphaPaint = new Paint();
        alphaPaint.setAntiAlias(true);
        alphaPaint.setFlags(Paint.DITHER_FLAG);
        alphaPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        clearPaint.setFlags(Paint.DITHER_FLAG);
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        Rect rect = new Rect(0, 0, (int) width, (int) height);
        // Each bound is read as a circle: left/top are the centre, right is the inner radius, and
        // bottom is the fade width.
        for (int i = 0; i < shadowBounds.size(); i++) {
            float fadeWidth = shadowBounds.get(i).getBottom();
            float innerRadius = shadowBounds.get(i).getRight();
            // Alpha rises by this step for each 1px ring inward. With fadeWidth = 64 the step is 4, giving
            // alphas 0, 4, …, 252.
            float opacity = 256 / fadeWidth;
            int counter = 0;

            float shadowWidth = innerRadius + fadeWidth;
            rect = new Rect((int) (shadowBounds.get(i).getLeft() - shadowWidth), (int) (shadowBounds.get(i).getTop() - shadowWidth),
                    (int) (shadowBounds.get(i).getLeft() + shadowWidth), (int) (shadowBounds.get(i).getTop() + shadowWidth));
            for (int j = (int) shadowWidth; j > innerRadius; j--) {
                int alpha = (int) (counter * opacity);
                alphaPaint.setAlpha(alpha);
                // DST_OUT first clears the ring's area, so alphaPaint sets the alpha there instead of
                // adding to the previous ring.
                canvas.drawBitmap(circle, circleRect, rect, clearPaint);
                canvas.drawBitmap(circle, circleRect, rect, alphaPaint);
                rect.left += 1;
                rect.right -= 1;
                rect.top += 1;
                rect.bottom -= 1;
                counter++;
            }
            rect = new Rect((int) (shadowBounds.get(i).getLeft() - innerRadius), (int) (shadowBounds.get(i).getTop() - innerRadius),
                    (int) (shadowBounds.get(i).getLeft() + innerRadius), (int) (shadowBounds.get(i).getTop() + innerRadius));
            alphaPaint.setAlpha(255);
            canvas.drawBitmap(circle, circleRect, rect, clearPaint);
            canvas.drawBitmap(circle, circleRect, rect, alphaPaint);
            rect = new Rect((int) (shadowBounds.get(i).getLeft() - shadowWidth), (int) (shadowBounds.get(i).getTop() - shadowWidth),
                    (int) (shadowBounds.get(i).getLeft() + shadowWidth), (int) (shadowBounds.get(i).getTop() + shadowWidth));
        }
        // Recolours every drawn pixel red and keeps its alpha.
        canvas.drawColor(Color.RED, PorterDuff.Mode.SRC_IN);
        System.gc();
        // Crops to the last shape's outer square (the whole bitmap for an empty list); the part of
        // the square past the bitmap stays transparent, so the shape keeps its centre.
        Bitmap square = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        new Canvas(square).drawBitmap(bitmap, -rect.left, -rect.top, null);
        return square;
    }
}
