/*
 * Draws a bitmap fitted and centred in the view, with a text sticker on top in view coordinates.
 * One-finger drags move the sticker; two-finger gestures move it, scale it evenly and rotate it.
 * Every placement change goes through moveTo, which refills one shared transform and applies it to
 * the sticker. mapToBitmap converts the sticker's placement from view coordinates into the
 * bitmap's pixel coordinates.
 */
package com.km.textartlibnew.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.textartlibnew.core.TalleTorModel;

import app.common.text.model.TextTouchController;

/** Shows the editor's snapshot letterboxed and the text sticker over it; touch drags, pinches and rotates the text. */
public class StickerViewAddText extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final TextTouchController.ObjectTransform transform = new TextTouchController.ObjectTransform();
    private Bitmap bitmap;
    private TalleTorModel talleTor;
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerViewAddText(Context context) {
        super(context);
    }

    public StickerViewAddText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setTalleTor(TalleTorModel talleTor) {
        this.talleTor = talleTor;
        invalidate();
    }

    /** Moves the text so that its box, of the size it was made with, has its top left at position. */
    public void placeAt(Context context, int[] position) {
        if (talleTor == null) {
            return;
        }
        // Adds the offset to the current centre and keeps the scale and rotation as they are.
        moveTo(position[0] + talleTor.getCenterX(), position[1] + talleTor.getCenterY(), talleTor.getScaleX(), talleTor.getRotation());
    }

    /**
     * Requires a non-null sticker; every caller checks for one first.
     */
    private void moveTo(float cx, float cy, float scale, float angle) {
        transform.set(cx, cy, true, scale, false, scale, scale, true, angle);
        talleTor.applyTransform(transform);
        invalidate();
    }

    /** Moves the text from this view onto the bitmap's pixels, where and as large as it shows over the bitmap here. */
    public void mapToBitmap() {
        if (talleTor != null && bitmap != null) {
            RectF dest = fitRect();
            // View pixels per bitmap pixel. The width ratio alone is enough because fitRect keeps
            // the aspect ratio.
            float scale = dest.width() / bitmap.getWidth();
            // Inverts the fit. For example, a 1000 px wide bitmap shown 500 px wide at left 20
            // gives scale 0.5. A centre at view x 270 then maps to (270-20)/0.5 = 500, and the
            // sticker's scale doubles.
            moveTo((talleTor.getCenterX() - dest.left) / scale, (talleTor.getCenterY() - dest.top) / scale,
                    talleTor.getScaleX() / scale, talleTor.getRotation());
        }
    }

    /** Where the bitmap shows: scaled to fit the view and centred in it. */
    private RectF fitRect() {
        // The smaller ratio makes the whole bitmap fit. For example, 1000x500 in a 500x500 view
        // gives 0.5: a 500x250 rect with 125 px bands above and below.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        return new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap is skipped, because drawing one throws.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, fitRect(), bitmapPaint);
        }
        if (talleTor != null) {
            talleTor.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (talleTor == null) {
            return false;
        }
        // With two or more fingers, only the first two count. Their midpoint drives the move, and
        // their distance and angle drive the scale and rotation.
        boolean two = event.getPointerCount() > 1;
        float x = two ? (event.getX(0) + event.getX(1)) / 2 : event.getX();
        float y = two ? (event.getY(0) + event.getY(1)) / 2 : event.getY();
        float distance = two ? (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0)) : 0;
        float angle = two ? (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)) : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float scale = talleTor.getScaleX();
                float rotation = talleTor.getRotation();
                // Scales and rotates only when the previous event also had two fingers, which a
                // positive lastDistance records. The scale never drops below 0.1.
                if (two && lastDistance > 0 && distance > 0) {
                    // For example, fingers going from 100 to 150 px apart turn a scale of 1 into
                    // 1.5.
                    scale = Math.max(0.1f, scale * distance / lastDistance);
                    rotation += angle - lastAngle;
                }
                // Moves by how far the tracked point has shifted since the previous event.
                moveTo(talleTor.getCenterX() + x - lastX, talleTor.getCenterY() + y - lastY, scale, rotation);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger becomes the drag point.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(left);
                y = event.getY(left);
                // Clearing two zeroes lastDistance, so the next move does not scale from a stale
                // distance.
                two = false;
                break;
            // A finger going down, first or second, lands here. The new point, distance and angle
            // are recorded below, so the sticker does not jump on the next move.
            default:
                break;
        }
        // Every event records the point the next move is measured from, so ACTION_DOWN sets the
        // start without moving the sticker.
        lastX = x;
        lastY = y;
        lastDistance = two ? distance : 0;
        lastAngle = angle;
        return true;
    }
}
