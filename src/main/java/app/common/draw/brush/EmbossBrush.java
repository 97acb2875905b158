/*
 * Strokes the path through an emboss mask filter, set once in the constructor because preparePaint
 * never clears it.
 */
package app.common.draw.brush;

import android.graphics.EmbossMaskFilter;

import app.common.draw.config.DrawingTools;

/** A stroke lit from the top left, so it looks raised. */
public class EmbossBrush extends Brush {
    public EmbossBrush() {
        super(DrawingTools.EMBOSS);
        paint.setMaskFilter(new EmbossMaskFilter(new float[]{1f, 1f, 1f}, 0.4f, 6f, 3.5f));
    }
}
