/*
 * Strokes twice as wide as brushSize, with square caps and a fixed alpha of 200.
 */
package app.common.draw.brush;

import android.graphics.Paint;

import app.common.draw.config.DrawingTools;

/** A broad, slightly see-through stroke with square ends. */
public class MarkerBrush extends Brush {
    public MarkerBrush() {
        super(DrawingTools.MARKER);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    protected void preparePaint() {
        super.preparePaint();
        paint.setStrokeWidth(brushSize * 2f);
        // Set after setColor in super.preparePaint, which would otherwise overwrite it.
        paint.setAlpha(200);
    }
}
