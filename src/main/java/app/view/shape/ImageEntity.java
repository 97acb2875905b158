/*
 * Holds a bitmap together with a centre, separate X and Y scales and a rotation, and draws it with
 * all three applied. Placement comes through three routes, all ending in setPosition: scaleTo on
 * the first load or when needsRefresh is set, applyFrame to fit or cover a rect, and
 * applyTransform from a gesture. The edge getters and getBounds give the unrotated box, while
 * containsPoint undoes the rotation to hit-test the turned image. After release recycles the
 * bitmap, draw does nothing.
 */
package app.view.shape;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.common.text.model.TextTouchController;

/**
 * An image overlay on a canvas: a bitmap placed by its centre, scale and rotation (radians).
 * getScaleX/getScaleY are the X/Y scale factors the gestures work with.
 */
public class ImageEntity {

    protected Bitmap bitmap;
    protected float centerX, centerY;
    protected float scaleX = 1f, scaleY = 1f, angle;
    /**
     * Set by outside code to let the next scaleTo move the image again; scaleTo clears it once it
     * has done so.
     */
    public boolean needsRefresh;
    /**
     * True until the first scaleTo or applyFrame, so the first scaleTo always places the image.
     */
    private boolean firstLoad = true;
    private boolean locked;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private String label, imagePath;
    private RectF frameRect;
    private boolean embedded, selected;

    public ImageEntity(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The paint the bitmap is drawn with (a DST_OUT paint cuts a hole instead). */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setFrameRect(RectF frameRect) {
        this.frameRect = frameRect;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Places the image at (cx, cy) with the given scale on its first load or when needsRefresh is
     * set; otherwise it keeps its place.
     */
    public void scaleTo(Resources res, float cx, float cy, float scale) {
        if (firstLoad || needsRefresh) {
            // Passes the current angle, so a refresh keeps the rotation and gives both axes the
            // same scale.
            setPosition(cx, cy, scale, scale, angle);
            firstLoad = false;
            needsRefresh = false;
        }
    }

    /** Keeps the current placement. */
    public void clearFrame(Resources res) {
        // Only has an effect while firstLoad or needsRefresh is set: it then re-places the image
        // at its own centre with scaleX on both axes, which turns a stretched image uniform, and
        // clears both flags.
        scaleTo(res, centerX, centerY, scaleX);
    }

    /** Centres the image on the rect, scaled to fit inside it (fitInside) or to cover it. */
    public void applyFrame(Resources res, RectF frame, boolean fitInside) {
        // For a 200x100 frame and a 400x400 bitmap, sx is 0.5 and sy is 0.25; fitInside takes 0.25
        // (a 100x100 image inside the frame), otherwise 0.5 (200x200, covering it). The rotation
        // is reset to 0, and needsRefresh is left as it was.
        float sx = frame.width() / bitmap.getWidth();
        float sy = frame.height() / bitmap.getHeight();
        float scale = fitInside ? Math.min(sx, sy) : Math.max(sx, sy);
        setPosition(frame.centerX(), frame.centerY(), scale, scale, 0f);
        firstLoad = false;
    }

    public boolean applyTransform(TextTouchController.ObjectTransform t) {
        // With updateScaleXY the gesture's separate X and Y factors are used, otherwise its single
        // scale goes to both; the angle changes only when updateAngle is set.
        float sx = t.updateScaleXY ? t.getScaleX() : t.getScale();
        float sy = t.updateScaleXY ? t.getScaleY() : t.getScale();
        return setPosition(t.getXOff(), t.getYOff(), sx, sy, t.updateAngle ? t.getAngle() : angle);
    }

    private boolean setPosition(float cx, float cy, float sx, float sy, float angle) {
        this.centerX = cx;
        this.centerY = cy;
        this.scaleX = sx;
        this.scaleY = sy;
        this.angle = angle;
        // Always true, so applyTransform always reports a change.
        return true;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /** X scale factor. */
    public float getScaleX() {
        return scaleX;
    }

    /** Y scale factor. */
    public float getScaleY() {
        return scaleY;
    }

    /** Rotation in radians. */
    public float getRotation() {
        return angle;
    }

    public float getLeft() {
        // The unrotated half-width is the bitmap width times scaleX over two; for a 100-pixel
        // bitmap at scale 2 centred at 300, the left edge is 200.
        return centerX - bitmap.getWidth() * scaleX / 2f;
    }

    public float getTop() {
        return centerY - bitmap.getHeight() * scaleY / 2f;
    }

    public float getRight() {
        return centerX + bitmap.getWidth() * scaleX / 2f;
    }

    public float getBottom() {
        return centerY + bitmap.getHeight() * scaleY / 2f;
    }

    /** The drawn rect before rotation. */
    public RectF getBounds() {
        return new RectF(getLeft(), getTop(), getRight(), getBottom());
    }

    /** True when the point lies on the rotated, scaled image. */
    public boolean containsPoint(float x, float y) {
        // Rotates the point by -angle about the centre and divides by the scales, which gives its
        // position in the bitmap's own frame. For example, at angle pi/2 with scale 1 and a 100x20
        // bitmap, a point 40 below the centre maps to lx 40, ly 0, which lies within the 50 and 10
        // half-sizes, so it hits. abs keeps negative (mirrored) scales working.
        double cos = Math.cos(-angle), sin = Math.sin(-angle);
        float dx = x - centerX, dy = y - centerY;
        float lx = (float) (dx * cos - dy * sin) / scaleX;
        float ly = (float) (dx * sin + dy * cos) / scaleY;
        return Math.abs(lx) <= bitmap.getWidth() / 2f && Math.abs(ly) <= bitmap.getHeight() / 2f;
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // Translate, then rotate, then scale, with the bitmap drawn offset by half its size, so it
        // turns and scales about its own centre. Canvas.rotate takes degrees, while angle is
        // stored in radians.
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
