/*
 * Holds a round handle with a position that callers set and move directly. A touch counts as a hit
 * within RADIUS of the centre, which is twice the radius of the dot that draw paints.
 */
package com.km.waterfallframes.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A round resize handle on one side of a block.
 */
public class ControlPoint {

    private static final float RADIUS = 20f;
    /**
     * A single Paint shared by every handle; draw sets its colour each time it runs.
     */
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float x, y;

    public boolean isHit(float px, float py) {
        return Math.hypot(px - x, py - y) <= RADIUS;
    }

    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public void draw(Canvas canvas) {
        PAINT.setColor(0xFF00C0FF);
        canvas.drawCircle(x, y, RADIUS / 2f, PAINT);
    }
}
