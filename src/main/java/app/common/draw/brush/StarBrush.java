/*
 * Stamps five-pointed stars along the path through stampAlong.
 */
package app.common.draw.brush;

import android.graphics.Canvas;
import android.graphics.Path;

import app.common.draw.config.DrawingTools;

/** Five-pointed stars stamped along the stroke. */
public class StarBrush extends Brush {
    private static final Path STAR = new Path();

    static {
        for (int i = 0; i < 10; i++) {
            // Ten vertices 36 degrees apart, alternating radius 0.5 and 0.2; starting at -90
            // degrees puts the first point straight up at (0,-0.5), since canvas y grows downward.
            double r = i % 2 == 0 ? 0.5 : 0.2, a = Math.PI * i / 5 - Math.PI / 2;
            float x = (float) (r * Math.cos(a)), y = (float) (r * Math.sin(a));
            if (i == 0) {
                STAR.moveTo(x, y);
            } else {
                STAR.lineTo(x, y);
            }
        }
        STAR.close();
    }

    public StarBrush() {
        super(DrawingTools.STAR);
    }

    @Override
    public void draw(Canvas canvas) {
        stampAlong(canvas, STAR);
    }
}
