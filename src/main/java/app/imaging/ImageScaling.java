/*
 * Scales a bitmap to a target size in one of two modes. CROP fills the target exactly by cutting a
 * centered region of the source with the target's aspect ratio. FIT keeps the whole source and
 * shrinks the output to the source's aspect ratio within the target. scaleBitmap pairs
 * computeCropRect for the source region with computeFitRect for the destination and draws one into
 * the other with bitmap filtering.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageScaling {

    public enum ScaleMode {
        CROP, FIT;

        /**
         * Returns a new array on each call, so callers may modify it.
         */
        public static ScaleMode[] all() {
            return new ScaleMode[]{CROP, FIT};
        }
    }

    /**
     * In FIT mode the rect starts at the origin and fills one target dimension: input 400x200
     * (ratio 2) into 300x300 (ratio 1) gives Rect(0,0,300,150). In CROP mode it is the whole
     * target.
     */
    public static Rect computeFitRect(int inputWidth, int inputHeight, int targetWidth, int targetHeight, ScaleMode mode) {
        if (mode == ScaleMode.FIT) {
            float inputRatio = (float) inputWidth / inputHeight;
            float targetRatio = (float) targetWidth / targetHeight;
            return inputRatio > targetRatio ?
                    new Rect(0, 0, targetWidth, (int) (targetWidth / inputRatio)):
                    new Rect(0, 0, (int) (targetHeight * inputRatio), targetHeight);
        }
        else {
            return new Rect(0, 0, targetWidth, targetHeight);
        }
    }

    /**
     * In CROP mode it centers a region with the target's ratio inside the input: 400x200 into
     * 100x100 keeps 200x200 starting at x=(400-200)/2=100, giving Rect(100,0,300,200). In FIT mode
     * it is the whole input.
     */
    public static Rect computeCropRect(int inputWidth, int inputHeight, int targetWidth, int targetHeight, ScaleMode mode) {
        if (mode == ScaleMode.CROP) {
            float inputRatio = (float) inputWidth / inputHeight;
            float targetRatio = (float) targetWidth / targetHeight;
            return inputRatio > targetRatio ?
                    new Rect(((inputWidth - (int) (inputHeight * targetRatio)) / 2),
                             0,
                             ((inputWidth - (int) (inputHeight * targetRatio)) / 2) + (int) (inputHeight * targetRatio),
                             inputHeight)
                  : new Rect(0,
                             ((inputHeight - (int) (inputWidth / targetRatio)) / 2),
                             inputWidth,
                             ((inputHeight - (int) (inputWidth / targetRatio)) / 2) + (int) (inputWidth / targetRatio));
        }
        else {
            return new Rect(0, 0, inputWidth, inputHeight);
        }
    }

    public static Bitmap scaleBitmap(Bitmap original, int targetWidth, int targetHeight, ScaleMode scaleMode) {

        Rect cropRect = computeCropRect(original.getWidth(), original.getHeight(),
                targetWidth, targetHeight, scaleMode);

        Rect drawingRect = computeFitRect(original.getWidth(), original.getHeight(),
                targetWidth, targetHeight, scaleMode);

        // The output takes the drawing rect's size, so in FIT mode it can be smaller than the
        // target in one dimension instead of being padded.
        final Bitmap bitmap = Bitmap.createBitmap(drawingRect.width(), drawingRect.height(), Bitmap.Config.ARGB_8888);

        new Canvas(bitmap).drawBitmap(original, cropRect, drawingRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }
}
