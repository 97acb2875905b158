/*
 * Draws 20 small filled dots at random spots within a radius of each touch point, ignoring the
 * path.
 */
package app.common.draw.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Random;

import app.common.draw.config.DrawingTools;

/** Fine speckles scattered around each touch point. */
public class SprayBrush extends Brush {
    public SprayBrush() {
        super(DrawingTools.SPRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        preparePaint();
        paint.setStyle(Paint.Style.FILL);
        float radius = Math.max(brushSize * 2f, 4f);
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            // Seeded with the point's index, so every redraw puts the same dots in the same
            // places.
            Random random = new Random(i);
            for (int n = 0; n < 20; n++) {
                // The square root of a uniform value spreads dots evenly over the disc's area
                // instead of crowding them at the centre.
                double a = random.nextDouble() * 2 * Math.PI, r = Math.sqrt(random.nextDouble()) * radius;
                canvas.drawCircle(p.x + (float) (r * Math.cos(a)), p.y + (float) (r * Math.sin(a)), 1.5f, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
    }
}
