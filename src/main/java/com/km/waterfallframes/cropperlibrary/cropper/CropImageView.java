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
    public enum c_2 { OFF, ON_TOUCH, ON }

    /** How the image fits the view: FIT_CENTER scales small images up, CENTER_INSIDE does not. */
    public enum g_2 { FIT_CENTER, CENTER_INSIDE }

    /** Told when setImageUriAsync has finished. */
    public interface f_2 {
        void i(CropImageView view, Uri uri, Exception error);
    }

    /** Told when getCroppedImageAsync has finished. */
    public interface d_2 {
        void a(CropImageView view, Bitmap bitmap, Exception error);
    }

    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private final ProgressBar progressBar;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path shade = new Path();
    private final Paint shadePaint = new Paint(), borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), guidePaint = new Paint(), cornerPaint = new Paint();
    private final float density;
    /** bitmap -> oriented image (rotations and flips), and bitmap -> view. */
    private final Matrix orientation = new Matrix(), displayMatrix = new Matrix();
    private final RectF imageRect = new RectF(), window = new RectF();

    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private g_2 scaleType = g_2.FIT_CENTER;
    private c_2 guidelines = c_2.ON_TOUCH;
    private int aspectX = 1, aspectY = 1, maxZoom = 4;
    private boolean fixAspect, showOverlay = true, showProgress = true, autoZoom = true, busy;
    private int dragMode = NONE;
    private float lastX, lastY;
    private f_2 loadListener;
    private d_2 cropListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(0xAA000000);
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

    public void setOnSetImageUriCompleteListener(f_2 listener) {
        loadListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(d_2 listener) {
        cropListener = listener;
    }

    /** Decodes the image behind the uri off the UI thread; p() receives the result. */
    public void setImageUriAsync(Uri uri) {
        if (uri == null) return;
        setBusy(true);
        new LoadImageTask(this, uri).execute();
    }

    public void p(LoadImageTask.LoadResult result) {
        setBusy(false);
        if (result.error == null && result.bitmap != null) {
            bitmap = result.bitmap;
            orientation.reset();
            layoutImage(true);
        }
        if (loadListener != null) loadListener.i(this, result.uri, result.error);
    }

    /** Crops the loaded bitmap to the window, as rotated and flipped on screen; o() receives it. */
    public void getCroppedImageAsync() {
        if (bitmap == null || busy) return;
        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);
        float[] points = {window.left, window.top, window.right, window.top, window.right, window.bottom, window.left, window.bottom};
        inverse.mapPoints(points);
        // orientation = rotate(degrees) after an optional horizontal flip
        float[] v = new float[9];
        orientation.getValues(v);
        boolean flip = v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y] < 0;
        float cos = flip ? -v[Matrix.MSCALE_X] : v[Matrix.MSCALE_X], sin = flip ? -v[Matrix.MSKEW_Y] : v[Matrix.MSKEW_Y];
        int degrees = Math.round((float) Math.toDegrees(Math.atan2(sin, cos)));
        setBusy(true);
        new CropAsyncTask(this, bitmap, points, 0, flip, degrees, 0, null, Bitmap.CompressFormat.JPEG, 90, true, false).execute();
    }

    public void o(CropAsyncTask.CropResult result) {
        setBusy(false);
        if (cropListener != null) cropListener.a(this, result.bitmap, result.error);
    }

    /** Flips the image left to right as it is shown. */
    public void d() {
        orientation.postScale(-1, 1);
        layoutImage(false);
    }

    /** Flips the image top to bottom as it is shown. */
    public void e() {
        orientation.postScale(1, -1);
        layoutImage(false);
    }

    /** Rotates the image by the given degrees (a multiple of 90); the window is laid out anew. */
    public void q(int degrees) {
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

    public g_2 getScaleType() {
        return scaleType;
    }

    public void setScaleType(g_2 scaleType) {
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            layoutImage(true);
        }
    }

    public c_2 getGuidelines() {
        return guidelines;
    }

    public void setGuidelines(c_2 guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Sets the window's aspect ratio (used while the aspect is fixed). */
    public void r(int x, int y) {
        aspectX = x;
        aspectY = y;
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

    public boolean k() {
        return fixAspect;
    }

    public void setShowCropOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
        invalidate();
    }

    public boolean l() {
        return showOverlay;
    }

    public void setShowProgressBar(boolean showProgress) {
        this.showProgress = showProgress;
        setBusy(busy);
    }

    public boolean m() {
        return showProgress;
    }

    /** Kept for the options screen; the view does not zoom. */
    public void setAutoZoomEnabled(boolean autoZoom) {
        this.autoZoom = autoZoom;
    }

    public boolean j() {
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
        progressBar.setVisibility(busy && showProgress ? VISIBLE : GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage(true);
    }

    /** Fits the oriented image into the view; resetWindow puts the largest window of the aspect in its middle. */
    private void layoutImage(boolean resetWindow) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        orientation.mapRect(bounds);
        float margin = 16 * density;
        float scale = Math.min((getWidth() - 2 * margin) / bounds.width(), (getHeight() - 2 * margin) / bounds.height());
        if (scaleType == g_2.CENTER_INSIDE) scale = Math.min(scale, 1f);
        displayMatrix.set(orientation);
        displayMatrix.postTranslate(-bounds.left, -bounds.top);
        displayMatrix.postScale(scale, scale);
        displayMatrix.postTranslate((getWidth() - bounds.width() * scale) / 2, (getHeight() - bounds.height() * scale) / 2);
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(imageRect);
        if (resetWindow || !imageRect.contains(window)) {
            float w = imageRect.width(), h = imageRect.height();
            if (fixAspect && aspectX > 0 && aspectY > 0) {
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
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        if (!showOverlay) return;
        shade.reset();
        shade.addRect(imageRect, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) shade.addOval(window, Path.Direction.CW);
        else shade.addRect(window, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        if (guidelines == c_2.ON || (guidelines == c_2.ON_TOUCH && dragMode != NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, guidePaint);
                canvas.drawLine(window.left, y, window.right, y, guidePaint);
            }
        }
        if (cropShape == CropShape.OVAL) canvas.drawOval(window, borderPaint);
        else canvas.drawRect(window, borderPaint);
        float c = 14 * density;
        for (float x : new float[]{window.left, window.right}) {
            for (float y : new float[]{window.top, window.bottom}) {
                canvas.drawLine(x, y, x + (x == window.left ? c : -c), y, cornerPaint);
                canvas.drawLine(x, y, x, y + (y == window.top ? c : -c), cornerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !showOverlay) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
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
        return false;
    }

    /** Edges (and corners, two edges) near the touch resize; inside the window moves it. */
    private int hitTest(float x, float y) {
        float r = 24 * density;
        int mode = NONE;
        boolean inY = y > window.top - r && y < window.bottom + r, inX = x > window.left - r && x < window.right + r;
        if (inY && Math.abs(x - window.left) < r) mode |= LEFT;
        else if (inY && Math.abs(x - window.right) < r) mode |= RIGHT;
        if (inX && Math.abs(y - window.top) < r) mode |= TOP;
        else if (inX && Math.abs(y - window.bottom) < r) mode |= BOTTOM;
        // with a fixed aspect only the corners resize
        if (fixAspect && Integer.bitCount(mode) < 2) mode = NONE;
        if (mode == NONE && window.contains(x, y)) mode = MOVE;
        return mode;
    }

    private void moveWindow(float dx, float dy) {
        dx = Math.max(imageRect.left - window.left, Math.min(dx, imageRect.right - window.right));
        dy = Math.max(imageRect.top - window.top, Math.min(dy, imageRect.bottom - window.bottom));
        window.offset(dx, dy);
    }

    private void resizeWindow(float x, float y) {
        float min = Math.min(40 * density, Math.min(imageRect.width(), imageRect.height()));
        x = Math.max(imageRect.left, Math.min(x, imageRect.right));
        y = Math.max(imageRect.top, Math.min(y, imageRect.bottom));
        RectF next = new RectF(window);
        if ((dragMode & LEFT) != 0) next.left = Math.min(x, window.right - min);
        if ((dragMode & RIGHT) != 0) next.right = Math.max(x, window.left + min);
        if ((dragMode & TOP) != 0) next.top = Math.min(y, window.bottom - min);
        if ((dragMode & BOTTOM) != 0) next.bottom = Math.max(y, window.top + min);
        if (fixAspect) {
            // shrink the longer side to the aspect, keeping the corner opposite the finger
            float w = next.width(), h = next.height(), ratio = (float) aspectX / aspectY;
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
