/*
 * Stamps circles along the path through stampAlong.
 */
package app.common.draw.brush;

import android.graphics.Canvas;
import android.graphics.Path;

import app.common.draw.config.DrawingTools;

/** Circles stamped along the stroke. */
public class StampBrush extends Brush {
    private static final Path CIRCLE = new Path();

    static {
        // Radius 0.5 makes the unit circle one unit across, so a stamp's diameter equals
        // stampAlong's size.
        CIRCLE.addCircle(0f, 0f, 0.5f, Path.Direction.CW);
    }

    public StampBrush() {
        super(DrawingTools.STAMP);
    }

    @Override
    public void draw(Canvas canvas) {
        stampAlong(canvas, CIRCLE);
    }
}
