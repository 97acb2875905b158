/*
 * Gives the touch gestures and the canvas objects one shared transform type; the outer class has a
 * private constructor and serves only as a namespace.
 */
package app.common.text.model;

/**
 * Holder of the transform types that the multi-touch gestures hand to the canvas objects.
 */
public final class TextTouchController {

    private TextTouchController() {
    }

    /**
     * Centre, scale and angle (radians) of one object. The update flags tell which parts the
     * gesture may change: one uniform scale, separate X/Y scales, the angle.
     */
    public static class ObjectTransform {
        public float xOff, yOff, scale = 1f, scaleX = 1f, scaleY = 1f, angle;
        public boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            // A zero scale is stored as 1, so passing zero keeps the object at its size instead of
            // shrinking it to nothing.
            this.scale = scale == 0f ? 1f : scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX == 0f ? 1f : scaleX;
            this.scaleY = scaleY == 0f ? 1f : scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        /**
         * The getters return neutral values, 1 for scales and 0 for the angle, when the matching
         * flag is off, while the public fields keep what set stored.
         */
        public float getScale() {
            return updateScale ? scale : 1f;
        }

        public float getScaleX() {
            return updateScaleXY ? scaleX : 1f;
        }

        public float getScaleY() {
            return updateScaleXY ? scaleY : 1f;
        }

        public float getAngle() {
            return updateAngle ? angle : 0f;
        }
    }
}
