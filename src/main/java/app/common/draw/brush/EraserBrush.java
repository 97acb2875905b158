/*
 * Strokes the path in CLEAR mode, which makes the covered pixels transparent whatever the paint
 * colour.
 */
package app.common.draw.brush;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import app.common.draw.config.DrawingTools;

/** Clears what lies under the stroke. */
public class EraserBrush extends Brush {
    public EraserBrush() {
        super(DrawingTools.ERASER);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
}
