/*
 * Strokes the path as a row of dots spaced by brushSize.
 */
package app.common.draw.brush;

import android.graphics.DashPathEffect;

import app.common.draw.config.DrawingTools;

/** A row of round dots along the stroke. */
public class DotBrush extends Brush {
    public DotBrush() {
        super(DrawingTools.DOT);
    }

    @Override
    protected void preparePaint() {
        super.preparePaint();
        // A zero-length dash drawn with Brush's round cap becomes a dot as wide as the stroke; the
        // gap is 2×size+1.
        paint.setPathEffect(new DashPathEffect(new float[]{0f, brushSize * 2f + 1f}, 0f));
    }
}
