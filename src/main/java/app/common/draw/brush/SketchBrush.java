/*
 * Draws three thin, translucent copies of the path, shifted diagonally.
 */
package app.common.draw.brush;

import android.graphics.Canvas;

import app.common.draw.config.DrawingTools;

/** Three thin, slightly shifted pencil lines. */
public class SketchBrush extends Brush {
    public SketchBrush() {
        super(DrawingTools.SKETCH);
    }

    @Override
    public void draw(Canvas canvas) {
        preparePaint();
        paint.setStrokeWidth(Math.max(brushSize / 4f, 1f));
        paint.setAlpha(150);
        // brushSize 12 gives a shift of 4, so the copies sit at (-4,2), (0,0) and (4,-2); the
        // shift is at least 1 pixel.
        float shift = Math.max(brushSize / 3f, 1f);
        for (int i = -1; i <= 1; i++) {
            // save and restore undo each translate, so the offsets don't add up.
            canvas.save();
            canvas.translate(i * shift, -i * shift / 2f);
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }
}
