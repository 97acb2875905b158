/*
 * Draws hearts instead of a line, stamping a static unit heart along the path through stampAlong.
 */
package app.common.draw.brush;

import android.graphics.Canvas;
import android.graphics.Path;

import app.common.draw.config.DrawingTools;

/** Hearts stamped along the stroke. */
public class HeartBrush extends Brush {
    private static final Path HEART = new Path();

    static {
        // Unit heart centred near 0,0 with its point at the bottom (positive y is down), about one
        // unit across, so stampAlong's scale sets its size.
        HEART.moveTo(0f, 0.45f);
        HEART.cubicTo(-0.6f, 0.05f, -0.35f, -0.5f, 0f, -0.2f);
        HEART.cubicTo(0.35f, -0.5f, 0.6f, 0.05f, 0f, 0.45f);
        HEART.close();
    }

    public HeartBrush() {
        super(DrawingTools.HEART);
    }

    @Override
    public void draw(Canvas canvas) {
        stampAlong(canvas, HEART);
    }
}
