/*
 * Draws the rectangle spanned by the first and last touch points, ignoring the path between them.
 */
package app.common.draw.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.common.draw.config.DrawingTools;

/** A rectangle from where the stroke starts to where it ends. */
public class ShapeBrush extends Brush {
    public ShapeBrush() {
        super(DrawingTools.SHAPE);
    }

    @Override
    public void draw(Canvas canvas) {
        // With no touch recorded yet there are no corners to draw from.
        if (points.isEmpty()) {
            return;
        }
        preparePaint();
        paint.setStyle(shapeOption != 0 ? Paint.Style.FILL : Paint.Style.STROKE);
        // Min and max order the corners, so a drag from (50,80) to (10,20) gives the rectangle
        // from 10,20 to 50,80.
        PointF a = points.get(0), b = points.get(points.size() - 1);
        RectF rect = new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
        canvas.drawRect(rect, paint);
        // The style goes back to STROKE because the paint is shared.
        paint.setStyle(Paint.Style.STROKE);
    }
}
