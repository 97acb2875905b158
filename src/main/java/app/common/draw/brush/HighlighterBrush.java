/*
 * Draws a flat-ended stroke three times brushSize wide, with its alpha taken from brushOpacity.
 */
package app.common.draw.brush;

import android.graphics.Paint;

import app.common.draw.config.DrawingTools;

/** A wide flat stroke whose alpha is the brush opacity. */
public class HighlighterBrush extends Brush {
    public HighlighterBrush() {
        super(DrawingTools.HIGHLIGHTER);
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    protected void preparePaint() {
        super.preparePaint();
        paint.setStrokeWidth(brushSize * 3f);
        // Must follow super.preparePaint, whose setColor replaces the alpha; the value is clamped
        // to 0..255, so 300 becomes 255.
        paint.setAlpha(Math.max(0, Math.min(255, (int) brushOpacity)));
    }
}
