/*
 * Records a freehand stroke from touch events and draws it with one shared Paint that each
 * subclass tunes. onTouch grows a smoothed Path and a list of raw touch points together. draw
 * calls preparePaint to apply colour and size, then strokes the path. Subclasses either add
 * effects in preparePaint or replace draw, for example to stamp a unit shape along the path with
 * stampAlong. The fields drawingTool, drawColor, brushSize and shapeOption come from
 * DrawingObject.
 */
package app.common.draw.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.editing.draw.objects.DrawingObject;

import java.util.ArrayList;

/**
 * One freehand stroke: the touch path, drawn with the tool's look in its colour and size.
 */
public abstract class Brush extends DrawingObject {

    protected final Path path = new Path();
    /**
     * Raw touch positions, one per down, move and up event, for brushes that draw at points rather
     * than along the path.
     */
    protected final ArrayList<PointF> points = new ArrayList<>();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Reused by every stamp, so stamping allocates no new matrix or path.
     */
    private final Matrix stampMatrix = new Matrix();
    private final Path stampPath = new Path();
    private float lastX, lastY;

    protected Brush(int tool) {
        this.drawingTool = tool;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStrokeCap(Paint.Cap cap) {
        paint.setStrokeCap(cap);
    }

    public void onTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move ends the curve at the midpoint between the last and the current touch,
                // with the last touch as control point, which rounds off corners: last (0,0) and
                // now (10,20) give a curve to (5,10) bent towards (0,0).
                path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as a second finger going down, leave the path, the points
                // and the last position unchanged.
                return;
        }
        points.add(new PointF(x, y));
        lastX = x;
        lastY = y;
    }

    public void draw(Canvas canvas) {
        preparePaint();
        canvas.drawPath(path, paint);
    }

    /** Colour and width of the plain stroke. */
    protected void preparePaint() {
        paint.setColor(drawColor);
        paint.setStrokeWidth(brushSize);
    }

    /** Draws a shape of unit size (centred on 0,0) along the stroke, outlined or filled. */
    protected final void stampAlong(Canvas canvas, Path unitShape) {
        preparePaint();
        // Style and width change on the shared paint here, and the style is set back to STROKE at
        // the end so later plain draws are not filled.
        paint.setStyle(shapeOption != 0 ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, brushSize / 5f));
        // Stamp edge length, which also sets the spacing: brushSize 10 gives size 20 and a stamp
        // every 24 pixels of path, and sizes below 4 count as 4.
        float size = Math.max(brushSize, 4f) * 2f;
        PathMeasure measure = new PathMeasure(path, false);
        float[] pos = new float[2];
        boolean any = false;
        do {
            // Walks each contour of the path in turn; a contour of zero length, as from a tap,
            // gives no stamp.
            for (float d = 0; d <= measure.getLength() && measure.getLength() > 0; d += size * 1.2f) {
                measure.getPosTan(d, pos, null);
                stamp(canvas, unitShape, pos[0], pos[1], size);
                any = true;
            }
        } while (measure.nextContour());
        // A stroke with no measurable length still gets one stamp at its first touch point.
        if (!any && !points.isEmpty()) {
            stamp(canvas, unitShape, points.get(0).x, points.get(0).y, size);
        }
        paint.setStyle(Paint.Style.STROKE);
    }

    private void stamp(Canvas canvas, Path unitShape, float x, float y, float size) {
        // Scales the unit shape first, then moves it to (x, y); in the other order the offset
        // would be scaled too.
        stampMatrix.setScale(size, size);
        stampMatrix.postTranslate(x, y);
        unitShape.transform(stampMatrix, stampPath);
        canvas.drawPath(stampPath, paint);
    }
}
