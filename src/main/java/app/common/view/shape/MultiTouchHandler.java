/*
 * Turns a canvas's touch events into moves of one object on it. Every event first refreshes the
 * shared TouchPoint. On the first finger the target finds and selects an object, anchor stores its
 * transform and the finger positions, and a long-press check is queued on the main looper. Each
 * move builds a new transform from that anchor and hands it to the target. Adding or lifting a
 * finger re-anchors, and lifting the last finger or a cancel ends the gesture and clears the
 * selection.
 */
package app.common.view.shape;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.common.text.model.TextTouchController;

/**
 * Drags, pinch-scales and two-finger-rotates the object under the first finger of a canvas. A
 * still press held for the long-press time reports a long press, and lifting that press reports
 * a release.
 */
public class MultiTouchHandler {

    /** The canvas whose objects are moved. */
    public interface TouchTarget {
        /**
         * Returns the object under the touch, or null to start no gesture.
         */
        Object findObjectAt(TouchPoint touchPoint);

        /**
         * Fills the transform with the object's current values and the flags for which parts may
         * change.
         */
        void getPositionAndScale(Object obj, TextTouchController.ObjectTransform transform);

        /**
         * Called on every move with the new absolute transform, not the change since the last
         * call.
         */
        boolean transformObject(Object obj, TextTouchController.ObjectTransform transform, TouchPoint touchPoint);

        /** The object under a new touch, or null when the touch ends. */
        void onObjectSelected(Object obj, TouchPoint touchPoint);

        /**
         * Called on the main thread once a still press on an object lasts the long-press timeout.
         */
        void onStickerLongPress(Object obj, TouchPoint touchPoint);

        /**
         * Called when a press that was reported as a long press ends by a lift or a cancel.
         */
        void onStickerReleased(Object obj, TouchPoint touchPoint);
    }

    /** The fingers of one touch event. getX/getY give the first finger, or the middle of two. */
    public static class TouchPoint {
        /**
         * At most 20 fingers are stored; any beyond that are dropped.
         */
        private static final int MAX = 20;
        private final float[] xs = new float[MAX], ys = new float[MAX], pressures = new float[MAX];
        private int count;
        private boolean down;

        public TouchPoint() {
        }

        /**
         * Copies all stored fingers and the down flag; null leaves this point unchanged.
         */
        public void set(TouchPoint other) {
            if (other == null) {
                return;
            }
            System.arraycopy(other.xs, 0, xs, 0, MAX);
            System.arraycopy(other.ys, 0, ys, 0, MAX);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX);
            count = other.count;
            down = other.down;
        }

        final void update(MotionEvent event) {
            int action = event.getActionMasked();
            // On a finger lift the event still lists that finger, so it is skipped and count holds
            // only the fingers still down.
            int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < MAX; i++) {
                if (i != skip) {
                    xs[count] = event.getX(i);
                    ys[count] = event.getY(i);
                    pressures[count] = event.getPressure(i);
                    count++;
                }
            }
            // Stays true for pointer down, pointer up and move, and turns false only on the last
            // lift or a cancel.
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public float getX() {
            // With two or more fingers this is the centre of the first two, so a pinch moves the
            // object by its midpoint.
            return count > 1 ? (xs[0] + xs[1]) / 2f : xs[0];
        }

        public float getY() {
            return count > 1 ? (ys[0] + ys[1]) / 2f : ys[0];
        }

        /**
         * Returns the live array: the next update overwrites it, and entries from count onward are
         * left over from earlier events.
         */
        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return count;
        }

        public boolean isDown() {
            return down;
        }

        /**
         * Needs two fingers, since with one xs[1] holds an old value; callers check the count
         * first.
         */
        final float getSpan() {
            return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        }

        final float getTouchAngle() {
            // Angle in radians, from -pi to pi, of the line from the first finger to the second.
            return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }
    }

    private final TouchTarget target;
    private final TouchPoint touchPoint = new TouchPoint();
    private final TextTouchController.ObjectTransform transform = new TextTouchController.ObjectTransform();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object selected;
    private boolean longPressed;
    private float downX, downY, startX, startY, startSpan, startTouchAngle;
    private float startObjX, startObjY, startScale, startScaleX, startScaleY, startAngle;
    private boolean updateScale, updateScaleXY, updateAngle, pinching;

    /**
     * Runs after the long-press timeout unless a lift, a second finger or a move past the touch
     * slop has removed it first.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (selected != null) {
                longPressed = true;
                target.onStickerLongPress(selected, touchPoint);
            }
        }
    };

    public MultiTouchHandler(TouchTarget target) {
        this.target = target;
    }

    public boolean onTouchEvent(MotionEvent event) {
        touchPoint.update(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared at each new press, so a release is reported only for a press that became
                // long.
                longPressed = false;
                downX = touchPoint.getX();
                downY = touchPoint.getY();
                selected = target.findObjectAt(touchPoint);
                if (selected != null) {
                    target.onObjectSelected(selected, touchPoint);
                    anchor();
                    // Posted only when an object was hit, so a press on empty space never reports
                    // a long press.
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // Re-anchoring when the finger count changes makes the next move measure from the new
            // fingers: going from two fingers to one, the start point moves from their midpoint to
            // the remaining finger, so the object does not jump.
            case MotionEvent.ACTION_POINTER_UP:
                handler.removeCallbacks(longPress);
                if (selected != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    // Moving farther than the touch slop from the first touch cancels the long
                    // press, while smaller moves still move the object; with a slop of 8, a 5
                    // pixel wobble keeps the long press pending.
                    if (Math.hypot(touchPoint.getX() - downX, touchPoint.getY() - downY) > ViewConfiguration.getTouchSlop()) {
                        handler.removeCallbacks(longPress);
                    }
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (selected != null) {
                    if (longPressed) {
                        target.onStickerReleased(selected, touchPoint);
                    }
                    // The null selection tells the target the gesture is over.
                    target.onObjectSelected(null, touchPoint);
                }
                selected = null;
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture even when nothing was
        // hit.
        return true;
    }

    /** Takes the object's transform and the fingers as the start of the gesture. */
    private void anchor() {
        // The flags are read here as well, so the target can change what a gesture may alter each
        // time it starts.
        target.getPositionAndScale(selected, transform);
        startObjX = transform.xOff;
        startObjY = transform.yOff;
        startScale = transform.scale;
        startScaleX = transform.scaleX;
        startScaleY = transform.scaleY;
        startAngle = transform.angle;
        updateScale = transform.updateScale;
        updateScaleXY = transform.updateScaleXY;
        updateAngle = transform.updateAngle;
        startX = touchPoint.getX();
        startY = touchPoint.getY();
        pinching = touchPoint.getPointerCount() > 1;
        if (pinching) {
            // At least 1, so move never divides by zero when both fingers start at the same spot.
            startSpan = Math.max(touchPoint.getSpan(), 1f);
            startTouchAngle = touchPoint.getTouchAngle();
        }
    }

    private void move() {
        float factor = 1f, turn = 0f;
        // Scale and turn apply only while a gesture anchored with two fingers still has two.
        if (pinching && touchPoint.getPointerCount() > 1) {
            // A span of 100 at the anchor and 150 now gives factor 1.5, so a start scale of 2
            // becomes 3; turn is the change in the angle of the line between the fingers, in
            // radians.
            factor = touchPoint.getSpan() / startSpan;
            turn = touchPoint.getTouchAngle() - startTouchAngle;
        }
        // The position is the object's anchored centre plus how far the touch point has moved
        // since the anchor, and the anchored flags are passed back unchanged.
        transform.set(startObjX + touchPoint.getX() - startX, startObjY + touchPoint.getY() - startY,
                updateScale, startScale * factor, updateScaleXY, startScaleX * factor, startScaleY * factor,
                updateAngle, startAngle + turn);
        target.transformObject(selected, transform, touchPoint);
    }
}
