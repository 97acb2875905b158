/*
 * Strokes the path as dashes whose length and gap grow with brushSize.
 */
package app.common.draw.brush;

import android.graphics.DashPathEffect;

import app.common.draw.config.DrawingTools;

/** A dashed stroke. */
public class DashBrush extends Brush {
    public DashBrush() {
        super(DrawingTools.DASH);
    }

    @Override
    protected void preparePaint() {
        super.preparePaint();
        // Dash 2×size+1 and gap 1.5×size+1, so size 4 gives 9 on and 7 off; the +1 keeps both
        // positive at size 0.
        paint.setPathEffect(new DashPathEffect(new float[]{brushSize * 2f + 1f, brushSize * 1.5f + 1f}, 0f));
    }
}
