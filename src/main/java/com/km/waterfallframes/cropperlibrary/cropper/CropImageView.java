/*
 * Shows a bitmap inside a movable, resizable crop window. The bitmap reaches the screen through
 * two matrices: orientation holds the rotations and flips in bitmap space, and displayMatrix adds
 * fitting and centring. The window and imageRect are kept in view coordinates. layoutImage
 * recomputes both matrices and imageRect after every change of bitmap, orientation, size, scale
 * type or aspect. Touches go through hitTest, which picks a drag mode, then moveWindow or
 * resizeWindow on each move. Loading and cropping run in tasks that call back
 * onSetImageUriAsyncComplete and onImageCroppingAsyncComplete; busy is set between the start and
 * the callback.
 */
package com.km.waterfallframes.cropperlibrary.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.crop.task.CropAsyncTask;
import app.crop.task.LoadImageTask;

/**
 * Shows an image with a movable, resizable crop window (free or fixed aspect, rectangle or oval);
 * the image can be rotated and flipped. Loading and cropping run in LoadImageTask / CropAsyncTask.
 */
@SuppressWarnings("deprecation")
public class CropImageView extends FrameLayout {

    public enum CropShape { RECTANGLE, OVAL }

    /** Guidelines inside the crop window: never, while it is dragged, always. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    /** How the image fits the view: FIT_CENTER scales small images up, CENTER_INSIDE does not. */
    public enum ScaleType { FIT_CENTER, CENTER_INSIDE }

    /** Told when setImageUriAsync has finished. */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /** Told when getCroppedImageAsync has finished. */
    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    /**
     * Drag modes are bit flags. An edge is one bit and a corner is two ORed together, for example
     * LEFT|TOP = 6. MOVE is only chosen when no edge bit is set, so it is never combined with one.
     */
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private final ProgressBar progressBar;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path shade = new Path();
    private final Paint shadePaint = new Paint(), borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), guidePaint = new Paint(), cornerPaint = new Paint();
    /**
     * Screen density, used to turn every size given in dp (stroke widths, margin, touch reach,
     * minimum window) into pixels.
     */
    private final float density;
    /** bitmap -> oriented image (rotations and flips), and bitmap -> view. */
    private final Matrix orientation = new Matrix(), displayMatrix = new Matrix();
    /**
     * imageRect is the drawn bitmap's bounds in view pixels; window is the crop window in the same
     * coordinates and is kept inside imageRect by the move and resize code.
     */
    private final RectF imageRect = new RectF(), window = new RectF();

    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    /**
     * aspectX and aspectY only shape the window while fixAspect is true; maxZoom is only stored
     * and returned.
     */
    private int aspectX = 1, aspectY = 1, maxZoom = 4;
    /**
     * busy is true from the start of a load or crop until its callback. getCroppedImageAsync does
     * nothing while it is set.
     */
    private boolean fixAspect, showOverlay = true, showProgress = true, autoZoom = true, busy;
    private int dragMode = NONE;
    private float lastX, lastY;
    private OnSetImageUriCompleteListener loadListener;
    private OnGetCroppedImageCompleteListener cropListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw unless this is cleared, and onDraw paints the bitmap and the
        // overlay.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(0xAA000000);
        // With even-odd fill, the window added inside imageRect becomes a hole, so only the image
        // area outside the window is shaded.
        shade.setFillType(Path.FillType.EVEN_ODD);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        guidePaint.setStrokeWidth(density);
        guidePaint.setColor(0x99FFFFFF);
        cornerPaint.setStrokeWidth(4 * density);
        cornerPaint.setColor(Color.WHITE);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        loadListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        cropListener = listener;
    }

    /** Decodes the image behind the uri off the UI thread; onSetImageUriAsyncComplete() receives the result. */
    public void setImageUriAsync(Uri uri) {
        // A null uri is ignored without calling the listener.
        if (uri == null) return;
        setBusy(true);
        new LoadImageTask(this, uri).execute();
    }

    public void onSetImageUriAsyncComplete(LoadImageTask.LoadResult result) {
        setBusy(false);
        // On failure the previous bitmap stays shown. On success, orientation is reset so that
        // earlier rotations and flips don't carry over to the new image, and the window is laid
        // out anew.
        if (result.error == null && result.bitmap != null) {
            bitmap = result.bitmap;
            orientation.reset();
            layoutImage(true);
        }
        // The listener hears about both success and failure, after the bitmap has been swapped.
        if (loadListener != null) loadListener.onSetImageUriComplete(this, result.uri, result.error);
    }

    /** Crops the loaded bitmap to the window, as rotated and flipped on screen; onImageCroppingAsyncComplete() receives it. */
    public void getCroppedImageAsync() {
        // With no bitmap, or a task still running, the call returns with no listener callback.
        if (bitmap == null || busy) return;
        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);
        // The window's corners in the order top-left, top-right, bottom-right, bottom-left; the
        // inverse display matrix maps them back to pixels of the unrotated bitmap.
        float[] points = {window.left, window.top, window.right, window.top, window.right, window.bottom, window.left, window.bottom};
        inverse.mapPoints(points);
        // orientation = rotate(degrees) after an optional horizontal flip
        float[] values = new float[9];
        orientation.getValues(values);
        // A negative determinant means an odd number of flips. Since a vertical flip equals a
        // horizontal flip plus a half turn, every orientation reduces to a rotation after one
        // optional horizontal flip.
        boolean flip = values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y] - values[Matrix.MSKEW_X] * values[Matrix.MSKEW_Y] < 0;
        // Undoing the horizontal flip gives the rotation's cos and sin. For example, after
        // rotateImage(90) alone the values are scaleX 0 and skewY 1, with no flip, so the angle is
        // 90. After flipImageVertically alone, flip is true with cos -1 and sin 0, which is a half
        // turn.
        float cos = flip ? -values[Matrix.MSCALE_X] : values[Matrix.MSCALE_X], sin = flip ? -values[Matrix.MSKEW_Y] : values[Matrix.MSKEW_Y];
        int degrees = Math.round((float) Math.toDegrees(Math.atan2(sin, cos)));
        setBusy(true);
        // The task gets the bitmap-space corners, the flip and the angle; busy stays set until
        // onImageCroppingAsyncComplete runs.
        new CropAsyncTask(this, bitmap, points, 0, flip, degrees, 0, null, Bitmap.CompressFormat.JPEG, 90, true, false).execute();
    }

    public void onImageCroppingAsyncComplete(CropAsyncTask.CropResult result) {
        // busy is cleared before the listener runs, so the listener may start another crop.
        setBusy(false);
        if (cropListener != null) cropListener.onGetCroppedImageComplete(this, result.bitmap, result.error);
    }

    /** Flips the image left to right as it is shown. */
    public void flipImageHorizontally() {
        // The flip is about the bitmap-space origin, so the bounds go negative; layoutImage shifts
        // them back. The image keeps its size and place on screen, so the window is kept.
        orientation.postScale(-1, 1);
        layoutImage(false);
    }

    /** Flips the image top to bottom as it is shown. */
    public void flipImageVertically() {
        orientation.postScale(1, -1);
        layoutImage(false);
    }

    /** Rotates the image by the given degrees (a multiple of 90); the window is laid out anew. */
    public void rotateImage(int degrees) {
        // A quarter turn swaps the shown width and height, so the old window may no longer fit,
        // and it is reset.
        orientation.postRotate(degrees);
        layoutImage(true);
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        // The layout runs, and the window is reset, only when the type actually changes.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            layoutImage(true);
        }
    }

    public Guidelines getGuidelines() {
        return guidelines;
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Sets the window's aspect ratio (used while the aspect is fixed). */
    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        // The ratio is stored even while the aspect is free, and is applied when
        // setFixedAspectRatio(true) lays the image out again.
        if (fixAspect) layoutImage(true);
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(aspectX, aspectY);
    }

    public void setFixedAspectRatio(boolean fixAspect) {
        if (this.fixAspect != fixAspect) {
            this.fixAspect = fixAspect;
            layoutImage(true);
        }
    }

    public boolean isFixAspectRatio() {
        return fixAspect;
    }

    public void setShowCropOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
        invalidate();
    }

    public boolean isShowCropOverlay() {
        return showOverlay;
    }

    public void setShowProgressBar(boolean showProgress) {
        this.showProgress = showProgress;
        // Re-applies the progress bar's visibility for the current busy state under the new
        // setting.
        setBusy(busy);
    }

    public boolean isShowProgressBar() {
        return showProgress;
    }

    /** Kept for the options screen; the view does not zoom. */
    public void setAutoZoomEnabled(boolean autoZoom) {
        this.autoZoom = autoZoom;
    }

    public boolean isAutoZoomEnabled() {
        return autoZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    private void setBusy(boolean busy) {
        this.busy = busy;
        // The bar is visible only while a task runs and showing it is enabled.
        progressBar.setVisibility(busy && showProgress ? VISIBLE : GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the image and resets the window; this is also the first layout when a
        // bitmap was set before measuring.
        layoutImage(true);
    }

    /** Fits the oriented image into the view; resetWindow puts the largest window of the aspect in its middle. */
    private void layoutImage(boolean resetWindow) {
        // Before a bitmap and a measured size exist there is nothing to fit; onSizeChanged or the
        // load callback calls this again later.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Bounds of the oriented bitmap; after a flip or rotation its origin can be negative.
        orientation.mapRect(bounds);
        float margin = 16 * density;
        // The scale fits the oriented image inside the view minus a 16 dp margin on each side. For
        // example, a 1000x500 image in a 1080x1920 view at density 3 has a 48 px margin, so the
        // scale is min(984/1000, 1824/500) = 0.984.
        float scale = Math.min((getWidth() - 2 * margin) / bounds.width(), (getHeight() - 2 * margin) / bounds.height());
        // CENTER_INSIDE never scales up, so images smaller than the view keep their pixel size.
        if (scaleType == ScaleType.CENTER_INSIDE) scale = Math.min(scale, 1f);
        displayMatrix.set(orientation);
        displayMatrix.postTranslate(-bounds.left, -bounds.top);
        displayMatrix.postScale(scale, scale);
        // The steps run in this order: orient, move the bounds to the origin, scale, centre. In
        // the example above the image is 984x492 and sits at (48, 714).
        displayMatrix.postTranslate((getWidth() - bounds.width() * scale) / 2, (getHeight() - bounds.height() * scale) / 2);
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(imageRect);
        // The window is also reset whenever the new imageRect no longer contains it, for example
        // after a scale-type change.
        if (resetWindow || !imageRect.contains(window)) {
            float w = imageRect.width(), h = imageRect.height();
            if (fixAspect && aspectX > 0 && aspectY > 0) {
                // The largest window of the aspect ratio: for the 984x492 image at 1:1, the ratio
                // 2 is greater than 1, so w becomes 492 and a 492x492 square is centred. An aspect
                // part of 0 or below falls back to the whole image.
                if (w / h > (float) aspectX / aspectY) w = h * aspectX / aspectY;
                else h = w * aspectY / aspectX;
            }
            window.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a bitmap only the FrameLayout's own drawing happens.
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        if (!showOverlay) return;
        shade.reset();
        // The shade path is imageRect with the window cut out. For an oval, the corners of the
        // window's bounding box are shaded too.
        shade.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) shade.addOval(window, Path.Direction.CW);
        else shade.addRect(window, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        // ON_TOUCH shows the guides only between ACTION_DOWN and ACTION_UP, which is why those
        // events invalidate.
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragMode != NONE)) {
            for (int i = 1; i < 3; i++) {
                // i = 1 and 2 give the two inner lines at one and two thirds of the window's width
                // and height, a three-by-three grid.
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, guidePaint);
                canvas.drawLine(window.left, y, window.right, y, guidePaint);
            }
        }
        if (cropShape == CropShape.OVAL) canvas.drawOval(window, borderPaint);
        else canvas.drawRect(window, borderPaint);
        float cornerLength = 14 * density;
        for (float x : new float[]{window.left, window.right}) {
            for (float y : new float[]{window.top, window.bottom}) {
                // Each corner gets an L of two 14 dp strokes pointing into the window; the sign is
                // chosen by which edge the corner lies on.
                canvas.drawLine(x, y, x + (x == window.left ? cornerLength : -cornerLength), y, cornerPaint);
                canvas.drawLine(x, y, x, y + (y == window.top ? cornerLength : -cornerLength), cornerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap or a hidden overlay the view takes no touches, so parents receive them.
        if (bitmap == null || !showOverlay) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                // Returning false when the touch misses the window and its edges makes the view
                // skip the rest of that gesture.
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                // Moving works from the change since the last event, while resizing takes the
                // finger's absolute position.
                if (dragMode == MOVE) moveWindow(x - lastX, y - lastY);
                else if (dragMode != NONE) resizeWindow(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                invalidate();
                return true;
        }
        // Other actions, such as a second pointer, are not consumed.
        return false;
    }

    /** Edges (and corners, two edges) near the touch resize; inside the window moves it. */
    private int hitTest(float x, float y) {
        // The touch reach is 24 dp on either side of an edge, and the edge test is bounded by the
        // window widened by the same reach.
        float reach = 24 * density;
        int mode = NONE;
        boolean inY = y > window.top - reach && y < window.bottom + reach, inX = x > window.left - reach && x < window.right + reach;
        // Left is tested before right and top before bottom, so on a window narrower than twice
        // the reach the left or top edge wins.
        if (inY && Math.abs(x - window.left) < reach) mode |= LEFT;
        else if (inY && Math.abs(x - window.right) < reach) mode |= RIGHT;
        if (inX && Math.abs(y - window.top) < reach) mode |= TOP;
        else if (inX && Math.abs(y - window.bottom) < reach) mode |= BOTTOM;
        // with a fixed aspect only the corners resize
        if (fixAspect && Integer.bitCount(mode) < 2) mode = NONE;
        if (mode == NONE && window.contains(x, y)) mode = MOVE;
        return mode;
    }

    private void moveWindow(float dx, float dy) {
        // Each shift is clamped so that the window stays inside imageRect. For example, with the
        // window's left at 50, the image's left at 40 and dx = -30, the shift is limited to -10.
        dx = Math.max(imageRect.left - window.left, Math.min(dx, imageRect.right - window.right));
        dy = Math.max(imageRect.top - window.top, Math.min(dy, imageRect.bottom - window.bottom));
        window.offset(dx, dy);
    }

    private void resizeWindow(float x, float y) {
        // The minimum window side is 40 dp, or the image's shorter side when the image is smaller
        // than that.
        float min = Math.min(40 * density, Math.min(imageRect.width(), imageRect.height()));
        // The finger is clamped to the image first, so a dragged edge never leaves imageRect.
        x = Math.max(imageRect.left, Math.min(x, imageRect.right));
        y = Math.max(imageRect.top, Math.min(y, imageRect.bottom));
        RectF next = new RectF(window);
        // Each dragged edge follows the finger but stays at least min away from the opposite edge,
        // so the window can't invert or collapse.
        if ((dragMode & LEFT) != 0) next.left = Math.min(x, window.right - min);
        if ((dragMode & RIGHT) != 0) next.right = Math.max(x, window.left + min);
        if ((dragMode & TOP) != 0) next.top = Math.min(y, window.bottom - min);
        if ((dragMode & BOTTOM) != 0) next.bottom = Math.max(y, window.top + min);
        if (fixAspect) {
            // shrink the longer side to the aspect, keeping the corner opposite the finger
            float w = next.width(), h = next.height(), ratio = (float) aspectX / aspectY;
            // For example, at a ratio of 1 a 300x200 result becomes 200x200. Dragging LEFT then
            // sets left = right - 200, so the right edge, which the finger didn't hold, stays
            // where it was.
            if (w / h > ratio) w = h * ratio;
            else h = w / ratio;
            if ((dragMode & LEFT) != 0) next.left = next.right - w;
            else next.right = next.left + w;
            if ((dragMode & TOP) != 0) next.top = next.bottom - h;
            else next.bottom = next.top + h;
        }
        window.set(next);
    }
}
