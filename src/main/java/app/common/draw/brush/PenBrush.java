/*
 * Uses Brush's plain round stroke in drawColor and brushSize unchanged.
 */
package app.common.draw.brush;

import app.common.draw.config.DrawingTools;

/** A plain round stroke. */
public class PenBrush extends Brush {
    public PenBrush() {
        super(DrawingTools.PEN);
    }
}
