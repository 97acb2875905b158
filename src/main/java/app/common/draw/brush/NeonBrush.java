/*
 * Draws the path twice: first a blurred stroke twice brushSize wide in drawColor, then a thin
 * sharp white line on top.
 */
package app.common.draw.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;

import app.common.draw.config.DrawingTools;

/** A blurred halo in the colour with a white core. */
public class NeonBrush extends Brush {
    public NeonBrush() {
        super(DrawingTools.NEON);
    }

    @Override
    public void draw(Canvas canvas) {
        preparePaint();
        paint.setStrokeWidth(brushSize * 2f);
        // The blur radius is at least 1, so brush size 0 still gives a blur.
        paint.setMaskFilter(new BlurMaskFilter(Math.max(brushSize, 1f), BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, paint);
        // Cleared before the core so the white line is sharp and the filter is not left on the
        // paint; preparePaint resets colour and width on the next draw.
        paint.setMaskFilter(null);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Math.max(brushSize / 3f, 1f));
        canvas.drawPath(path, paint);
    }
}
