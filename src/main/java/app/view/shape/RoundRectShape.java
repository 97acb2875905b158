/*
 * A rounded rectangle that clips an image entity's drawing and is edited through four control
 * points on its sides. Bounds, path and points must stay in step. refreshShape reads the points
 * into bounds, rebuilds the path and re-centres the points. setInset and setRadius change bounds
 * or radius and rebuild the path. draw clips the parent drawing to the path, filling it first if
 * asked, and draws the outline and handles unclipped when selected.
 */
package app.view.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.km.waterfallframes.view.ControlPoint;

public class RoundRectShape extends ImageEntity {

    // Radius
    public float radius;
    /**
     * The total inset already applied to bounds; setInset shrinks or grows bounds only by the
     * change from this value.
     */
    public int inset;
    public String label;
    public boolean selected;

    // Geometries
    public RectF bounds;
    public Path path;

    // Control points on each side of the rectangle.
    public ControlPoint leftPoint;
    public ControlPoint topPoint;
    public ControlPoint rightPoint;
    public ControlPoint bottomPoint;

    // Decoration (fill, stroke);
    public Paint fillPaint;
    public Paint strokePaint;

    // Conditionals
    public boolean filled;

    /**
     * Passes nulls to ImageEntity and assigns no geometry or paints, so bounds, path, points and
     * paints must be set before most methods run.
     */
    protected RoundRectShape() {
        super(null, null);
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    public final void drawOutline(Canvas canvas) {
        if (selected) {
            // The outline is a plain rectangle, not the rounded path.
            canvas.drawRect(bounds, strokePaint);
            drawControlPoints(canvas);
        }
    }

    public final void drawControlPoints(Canvas canvas) {
        leftPoint.draw(canvas);
        topPoint.draw(canvas);
        rightPoint.draw(canvas);
        bottomPoint.draw(canvas);
    }

    public float getRadius() {
        return radius;
    }

    public int getInset() {
        return inset;
    }

    public RectF getBounds() {
        return bounds;
    }

    public String getLabel() {
        return label;
    }


    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Negative radii become positive and are capped at 180, so -200 gives 180.
        this.radius = Math.abs(this.radius);
        this.radius = (this.radius > 180) ? 180 : this.radius;

        rebuildPath();
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setInset(int inset) {
        // Positive shrinks bounds and negative grows them: going from inset 10 to 4 gives -6, so
        // each side moves out by 6.
        int i = inset - this.inset;
        this.bounds.inset(i, i);

        rebuildPath();
        updatePointsFromRect();
        // Stored last, so the next call measures its difference from this value.
        this.inset = inset;
    }

    public void updateCenter() {
        // Refreshing first makes the centre follow the latest control-point positions.
        refreshShape();

        centerX = bounds.centerX();
        centerY = bounds.centerY();
    }

    /**
     * Recreate {@link #bounds} from the control points.
     */
    public final void updateRectFromPoints() {
        // Each point gives one coordinate, the x of the left and right points and the y of the top
        // and bottom, so dragging a point along its side does not change the bounds.
        bounds.set(leftPoint.x, topPoint.y, rightPoint.x, bottomPoint.y);
    }

    /**
     * Rebuild the rounded-rectangle path.
     */
    public final void rebuildPath() {
        path.reset();
        path.addRoundRect(this.bounds, radius, radius, Path.Direction.CW);
    }

    /**
     * Update the location of the control points.
     */
    public final void updatePointsFromRect() {
        this.leftPoint.x = this.bounds.left;
        // Each point sits at the midpoint of its side.
        this.leftPoint.y = this.bounds.centerY();

        this.topPoint.y = this.bounds.top;
        this.topPoint.x = this.bounds.centerX();

        this.rightPoint.x = this.bounds.right;
        this.rightPoint.y = this.bounds.centerY();

        this.bottomPoint.y = this.bounds.bottom;
        this.bottomPoint.x = this.bounds.centerX();
    }

    /**
     * Update {@link #bounds}, {@link #path}, and the points.
     */
    public final void refreshShape() {
        updateRectFromPoints();
        rebuildPath();
        updatePointsFromRect();
    }

    @Override
    public void draw(Canvas canvas) {
        // Save and restore limit the clip to the fill and the parent's drawing.
        canvas.save();
        if (path != null) {
            if (filled)
                canvas.drawPath(path, fillPaint);
            canvas.clipPath(path);
        }
        super.draw(canvas);
        canvas.restore();
        // Called after restore so the outline and handles are not clipped by the rounded path.
        drawOutline(canvas);
    }
}
