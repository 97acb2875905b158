/*
 * Adds a shadow in the stroke's own colour with no offset, so the glow spreads evenly round the
 * stroke.
 */
package app.common.draw.brush;

import app.common.draw.config.DrawingTools;

/** A stroke with a soft shadow of its own colour around it. */
public class GlowBrush extends Brush {
    public GlowBrush() {
        super(DrawingTools.GLOW);
    }

    @Override
    protected void preparePaint() {
        super.preparePaint();
        // The radius is at least 1, since a zero radius removes the shadow layer.
        paint.setShadowLayer(Math.max(brushSize, 1f), 0f, 0f, drawColor);
    }
}
