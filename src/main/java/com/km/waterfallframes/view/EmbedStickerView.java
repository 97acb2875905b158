/*
 * Composes an editable collage on one canvas: a base bitmap fitted to the view, cropped images
 * clipped to that bitmap's rect with tap handles placed from the activity's frame matrix,
 * RoundRectShape frames, stickers and text, and freehand strokes on top. Touches in freehand mode
 * build one Brush per stroke and push it onto undoStack. Otherwise touches go to handle taps, then
 * to control-point selection and resizing, and then to MultiTouchHandler, which calls back
 * findObjectAt, getPositionAndScale, transformObject and the selection hooks. The lists images,
 * stickers, croppedImages and handles are shared by drawing, hit-testing and editing, and flatten
 * bakes the cropped images into the base bitmap once. The three-argument constructor must create
 * strokePaint before the brush setters run, and addCroppedImages needs imageRect from an earlier
 * onDraw or flatten.
 */
package com.km.waterfallframes.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.editing.draw.ColorPicker;
import com.km.waterfallframes.EmbedFrameEditingActivity;
import com.km.waterfallframes.R;

import app.common.draw.brush.EmbossBrush;
import app.common.draw.brush.TextureBrush;
import app.common.draw.brush.StarBrush;
import app.common.draw.brush.GlowBrush;
import app.common.draw.brush.SketchBrush;
import app.common.draw.brush.NeonBrush;
import app.common.draw.brush.Brush;
import app.common.draw.brush.HeartBrush;
import app.common.draw.brush.PenBrush;
import app.common.draw.brush.SprayBrush;
import app.common.draw.brush.HighlighterBrush;
import app.common.draw.brush.MarkerBrush;
import app.common.draw.brush.ShapeBrush;
import app.common.draw.brush.StampBrush;
import app.common.draw.brush.PatternBrush;
import app.common.draw.brush.GradientBrush;
import app.common.draw.brush.DashBrush;
import app.common.draw.brush.EraserBrush;
import app.common.draw.brush.DotBrush;
import app.common.draw.config.DrawingTools;
import app.crop.model.BitmapOverlay;
import app.crop.model.CropRegions;
import app.view.shape.ImageEntity;
import app.common.view.shape.MultiTouchHandler;
import app.view.shape.RoundRectShape;
import app.common.view.shape.Layer;
import editor.core.frame.util.DisplayUtils;
import app.image.DrawableBitmaps;
import app.image.ShadowRenderer;
import app.common.text.model.TextTouchController;
import com.km.textartlibnew.core.TalleTorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas view that stacks a base bitmap, cropped images with their tap handles, RoundRectShape
 * frames, stickers, text and freehand strokes. RoundRectShape is an ImageEntity, so any instanceof
 * chain must test RoundRectShape before ImageEntity to reach it.
 */
public class EmbedStickerView extends View implements MultiTouchHandler.TouchTarget {

    /**
     * Base image, drawn fitted inside imageRect. flatten replaces it with a crop of the composite,
     * and onDetachedFromWindow recycles it.
     */
    public Bitmap bitmap;
    /**
     * Gets one Layer for each shape that addSticker adds; setLayers swaps in a whole new list.
     */
    public ArrayList<Layer> layers = new ArrayList<>();
    /**
     * Built with this view as its TouchTarget. It receives events only when freeHandMode is off,
     * no handle was tapped and resizeMode is false.
     */
    public MultiTouchHandler gestureHandler = new MultiTouchHandler(this);
    /**
     * Copy of the latest tracker from transformObject and onObjectSelected, read by drawPointers.
     */
    public MultiTouchHandler.TouchPoint pointerTracker = new MultiTouchHandler.TouchPoint();
    /**
     * When true, onDraw calls drawPointers last, outside the clip to imageRect.
     */
    public boolean showPointers = true;
    /**
     * getPositionAndScale reads the 1 bit and the 2 bit separately. The default 1 sets only the 1 bit.
     */
    public int flags = 1;
    /**
     * Shared scratch paint: drawPointers overwrites its colour, width and style on every call.
     */
    public Paint defaultPaint = new Paint();
    /**
     * Chosen again on every DOWN by handleSelection: true only when the DOWN hit a control point
     * of selectedSticker.
     */
    public boolean resizeMode = false;
    /**
     * Strokes taken out by undo. Finishing a new stroke clears it.
     */
    public ArrayList<Brush> redoStack = new ArrayList<>();
    /**
     * Finished strokes, painted in list order by onDraw inside their own layer.
     */
    public List<Brush> undoStack = new ArrayList<>();
    /**
     * Drawn with strokePaint inside the stroke layer on every onDraw.
     */
    public Path drawPath = new Path();
    /**
     * Opaque white. Used as strokePaint's colour and as the fallback when the colour preference is
     * missing.
     */
    public int drawColor = 0xFFFFFFFF;
    /**
     * Passed to each new Brush on DOWN and used as strokePaint's width.
     */
    public int brushSize = 10;
    /**
     * Created by initPaint in the three-argument constructor, which every constructor reaches.
     * setBrushSize and setDrawColor rely on it.
     */
    public Paint strokePaint;
    /**
     * Compared with the DrawingTools constants on each freehand DOWN. setDrawingObject copies it
     * from a template brush.
     */
    public int drawingTool;
    /**
     * Mixed list of TalleTorModel, ImageEntity and RoundRectShape. Its order is the drawing order,
     * and hit-testing walks it in reverse.
     */
    public ArrayList<Object> images = new ArrayList<>();
    /**
     * Filled by addOverlay. onDraw casts any entry that is not text to ImageEntity, and
     * findObjectAt tests these entries before everything else.
     */
    public ArrayList<Object> stickers = new ArrayList<>();
    /**
     * Recomputed from bitmap by every onDraw and flatten. It stays null until one of them has run
     * with a bitmap.
     */
    public Rect imageRect;
    /**
     * Last value given to setCornerAngle. Only the difference from it is applied to the shapes'
     * radii.
     */
    public int cornerAngle;
    /**
     * DST_OUT paint given to each cropped ImageEntity, so drawing with it removes destination
     * pixels instead of adding colour.
     */
    public final Paint eraserPaint;
    /**
     * flattening is true only while flatten composes. flattened is set by flatten and nothing in
     * this class clears it.
     */
    public boolean flattening, flattened;
    /**
     * Picked by handleSelection on DOWN; handleResize moves it on MOVE.
     */
    public ControlPoint activeControlPoint;
    /**
     * The RoundRectShape from the last long press or release, or null. Only its four control
     * points are hit-tested for resizing.
     */
    public RoundRectShape selectedSticker;
    /**
     * Last touch position in handleResize, truncated to int, so each MOVE delta is measured from
     * that truncated point.
     */
    public int lastX;
    public int lastY;
    /**
     * Called without a null check from onStickerLongPress, onStickerReleased and handle taps, so
     * it must be set before the first non-freehand touch.
     */
    public StickerListener longClickListener;
    /**
     * Passed back unchanged in onHandleTapped.
     */
    public int editIndex;
    /**
     * Icon for handles, read when the handles are created. If it is still null then, a 48dp
     * ic_add_photo bitmap is made and stored.
     */
    public Bitmap editBitmap;
    public boolean freeHandMode;
    /**
     * Set while a RoundRectShape is being transformed. handleSelection consumes it on UP to swap
     * contents with the shape under the finger.
     */
    public RoundRectShape dragSticker;
    public Context context;
    /**
     * Texture bounds are this rect inset by 15px. The reference is stored as given, so later
     * changes to it reach the texture only on the next updateTextureBounds.
     */
    public RectF frameClipRect = new RectF();
    /**
     * Scratch for the fit computation; only left and top are read to build imageRect.
     */
    public RectF imageBounds = new RectF();
    public int croppedCount;
    /**
     * readOnly hides the handles and stops their creation. handlesInitialized makes handle
     * creation a one-time step in whichever of onDraw and flatten runs first.
     */
    public boolean readOnly, handlesInitialized;
    public ArrayList<Object> croppedImages = new ArrayList<>();
    /**
     * One BitmapOverlay per frame-matrix row, with state set to row index + 1. Handle i is centred
     * on cropped image i.
     */
    public ArrayList<BitmapOverlay> handles = new ArrayList<>();
    /**
     * Smallest width and height, in pixels, that isOutOfBounds lets a resized shape keep.
     */
    public float minWidth = 50;
    public float minHeight = 50;
    /**
     * Result of the last successful getImageRect, returned again for out-of-range positions.
     */
    public RectF lastBounds;
    /**
     * Divides the view rect in updateTextureBounds.
     */
    public float scaleFactor = 1.0f;
    /**
     * Copied from a template brush by setDrawingObject and applied to each new Brush on DOWN.
     * brushOpacity reaches only the highlighter, and shapeOption only stamp, shape, star, heart
     * and texture brushes.
     */
    public int drawingMode;
    public float brushOpacity;
    public int shapeOption, blockPadding;
    /**
     * Tiled texture made by setTexture; updateTextureBounds does nothing while it is null.
     */
    public BitmapDrawable textureDrawable;

    /**
     * Callbacks to the host for presses, releases and handle taps.
     */
    public interface StickerListener {
        /**
         * Also called with null sticker and null tracker when a DOWN misses every control point.
         */
        void onStickerPressed(Object sticker, MultiTouchHandler.TouchPoint tracker);

        /**
         * state is the 1-based frame-matrix row of the tapped handle.
         */
        void onHandleTapped(int editIndex, int state);

        void onStickerReleased(Object sticker, MultiTouchHandler.TouchPoint tracker);
    }

    /**
     * Optional; each call site checks for null.
     */
    public DrawListener drawListener;

    /**
     * onDrawStarted fires on every freehand DOWN and onDrawFinished on every freehand UP, even
     * when no brush was created.
     */
    public interface DrawListener {
        void onDrawStarted();

        void onDrawFinished();
    }

    /**
     * Delegates to the three-argument constructor, which creates the paints. The software layer
     * type makes the view render through a software bitmap.
     */
    public EmbedStickerView(Context context) {
        this(context, null);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Same chain: ends in the three-argument constructor with defStyle 0.
     */
    public EmbedStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * reqSize holds two values passed to scaleTo as the target position; the scale passed is
     * always 1.
     */
    public void resizeStickers(Context context, boolean newSticker, int[] reqSize) {

        Resources res = context.getResources();
        int size = stickers.size();

        // When the sticker is not new, this acts only if the last entry is a locked ImageEntity. It
        // then rescales the entry just before it, or the entry itself when it is the only one.
        // reqSize[0] and reqSize[1] go to scaleTo with scale 1.
        if (!newSticker) {
            int index;
            // Only a locked entry at the last index can match, since the size test needs i to be
            // the final position. A locked entry earlier in the list is passed over.
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i) instanceof ImageEntity) {

                    if (((ImageEntity) stickers.get(i)).isLocked()) {
                        if (stickers.size() == i + 1) {
                            index = i == 0 ? i : i - 1;
                            ((ImageEntity) stickers.get(index)).scaleTo(res, reqSize[0], reqSize[1], 1f);
                            return;
                        }
                    }
                }
            }
        } else {
            // stickers must not be empty here. The last entry is rescaled only when it is an
            // ImageEntity.
            int index = size - 1;
            // stickers.get(size - 1) throws on an empty list, so a caller passing newSticker true
            // must have added the sticker first.
            if (stickers.get(index) instanceof ImageEntity) {
                ((ImageEntity) stickers.get(index)).scaleTo(res, reqSize[0], reqSize[1], 1f);
            }
        }

    }

    /**
     * Moves the newest stroke from redoStack back into undoStack, the list onDraw paints. Does
     * nothing when redoStack is empty.
     */
    public void redo() {
        if (redoStack.size() > 0) {
            // Redo restores in reverse order of undo. After strokes A, B, C and two undos,
            // redoStack is [C, B], so the first redo brings back B and the second C.
            undoStack.add(redoStack.remove(redoStack.size() - 1));
            invalidate();
        }
    }

    /**
     * Takes the newest painted stroke out of undoStack into redoStack, so onDraw stops drawing it.
     * Does nothing when undoStack is empty.
     */
    public void undo() {
        if (undoStack.size() > 0) {
            // The removed stroke stays alive in redoStack until a new stroke clears that list.
            redoStack.add(undoStack.remove(undoStack.size() - 1));
            invalidate();
        }
    }

    /**
     * Draws only while the tracker is down: a circle for each of at most two pointers, and a line
     * between them when there are two.
     */
    public final void drawPointers(Canvas canvas) {
        if (pointerTracker.isDown()) {
            defaultPaint.setColor(Color.GREEN);
            defaultPaint.setStrokeWidth(1);
            defaultPaint.setStyle(Paint.Style.STROKE);
            defaultPaint.setAntiAlias(true);
            final float[] xs = pointerTracker.getXs();
            final float[] ys = pointerTracker.getYs();
            final float[] radii = pointerTracker.getPressures();
            final int count = Math.min(pointerTracker.getPointerCount(), 2);
            for (int i = 0; i < count; i++) {
                // The radius is pressure × 40, so a pressure of 0.5 draws a 20px circle.
                canvas.drawCircle(xs[i], ys[i], radii[i] * 20.0f * 2.0f, defaultPaint);
            }
            if (count == 2) {
                defaultPaint.setStrokeWidth(2);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], defaultPaint);
            }
        }
    }


    /**
     * A selected handle is neither drawn by onDraw nor tapped in onTouchEvent. index must be a
     * valid handle index.
     */
    public void lockHandle(int index) {
        handles.get(index).selected = true;
    }

    /**
     * Applies the flag to every RoundRectShape in images and redraws.
     */
    public void set3DEnabled(boolean enabled) {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) instanceof RoundRectShape) {
                ((RoundRectShape) images.get(i)).setFilled(enabled);
            }
        }
        invalidate();
    }


    // Fits the tiled texture inside the frame clip rect, inset by 15px on each side.
    public final void updateTextureBounds() {
        // Does nothing until setTexture has created the drawable.
        if (textureDrawable != null) {
            RectF shaderRect = new RectF(0, 0, getWidth(), getHeight());
            Matrix m = new Matrix();
            m.postScale(1 / scaleFactor, 1 / scaleFactor, shaderRect.centerX(),
                    shaderRect.centerY());
            m.mapRect(shaderRect);
            // For a clip rect of (0, 0, 500, 500) the texture covers (15, 15, 485, 485). Integer
            // truncation happens before the inset.
            textureDrawable.setBounds((int) frameClipRect.left + 15, (int) frameClipRect.top + 15, (int) frameClipRect.right - 15, (int) frameClipRect.bottom - 15);
        }
    }


    public void addCroppedImages(Bitmap manualBitmap, CropRegions cropRegions) {
        // When cropped images already exist, only their bitmap is swapped; no new entries are made
        // and the handles are not realigned.
        if (croppedImages != null && croppedImages.size() > 0) {
            applyBitmapToCropper(manualBitmap);
        } else {

            // imageRect comes from an earlier onDraw or flatten. Without it, no cropped images are
            // created, but the view is still invalidated and the handles are realigned.
            if (imageRect != null) {
                for (int i = 0; i < cropRegions.getPoints().size(); i++) {
                    // Every crop point gets its own entity showing the same manualBitmap.
                    ImageEntity sticker = new ImageEntity(manualBitmap, getResources());
                    sticker.setPaint(eraserPaint);
                    // Must come before applyCroppedFrame, which always works on the last entry of
                    // croppedImages.
                    addCroppedImage(sticker);

                    // Crop coordinates are scaled from the crop region's width to imageRect's
                    // width. Example: imageRect 1000 wide with a crop width of 2000 gives a ratio
                    // of 0.5.
                    float ratio = (float) (imageRect.width()) / cropRegions.getWidth();
                    int dx = imageRect.left;
                    int dy = imageRect.top;
                    Matrix matrix = new Matrix();
                    matrix.setScale(ratio, ratio);
                    // A box the size of manualBitmap centred on the crop point. Example: point
                    // (400, 600) with a 200×100 bitmap gives (300, 550, 500, 650), which the ratio
                    // of 0.5 maps to (150, 275, 250, 325) before the offset by imageRect's left
                    // and top.
                    RectF rectF = new RectF(
                            cropRegions.getPoints().get(i).getLeft() - (manualBitmap.getWidth() / 2),
                            cropRegions.getPoints().get(i).getTop() - (manualBitmap.getHeight() / 2),
                            cropRegions.getPoints().get(i).getLeft() + (manualBitmap.getWidth() / 2),
                            cropRegions.getPoints().get(i).getTop() + (manualBitmap.getHeight() / 2)
                    );

                    matrix.mapRect(rectF);
                    rectF.offset(dx, dy);
                    applyCroppedFrame(getContext(), rectF);
                }
            }
            invalidate();
            // Runs after the new images exist, so each handle moves onto its cropped image.
            alignHandles();
        }


    }

    // Centers each handle on its cropped image.
    public final void alignHandles() {
        // After flatten the cropped images are baked into bitmap, so the handles keep their last
        // positions.
        if (!flattened) {
            int size = croppedImages.size();
            for (int i = 0; i < size; i++) {
                // Pairs by index: surplus handles or surplus cropped images are skipped. Each
                // cropped entry is cast to ImageEntity.
                if (handles.size() > i) {
                    handles.get(i).bounds.offset(((ImageEntity) croppedImages.get(i)).getCenterX() -
                            handles.get(i).bounds.centerX(), ((ImageEntity) croppedImages.get(i)).getCenterY() -
                            handles.get(i).bounds.centerY());
                }
            }
        }
    }

    @Override
    public void getPositionAndScale(Object sticker, TextTouchController.ObjectTransform sink) {
        // Bit 2 of flags chooses separate x and y scaling over uniform scaling, and bit 1 turns
        // rotation on. With the default flags of 1, scales of 1.2 and 0.8 report a uniform scale
        // of 1.0 and rotation is enabled.
        if (sticker instanceof TalleTorModel) {
            final TalleTorModel talleTor = (TalleTorModel) sticker;
            sink.set(talleTor.getCenterX(), talleTor.getCenterY(),
                    (flags & 2) == 0,
                    (talleTor.getScaleX() + talleTor.getScaleY()) / 2.0f,
                    (flags & 2) != 0,
                    talleTor.getScaleX(),
                    talleTor.getScaleY(),
                    (flags & 1) != 0,
                    talleTor.getRotation());
        } else if (sticker instanceof ImageEntity) {

            // RoundRectShape entries also land in this branch.
            final ImageEntity image = (ImageEntity) sticker;
            sink.set(image.getCenterX(), image.getCenterY(),
                    (flags & 2) == 0,
                    (image.getScaleX() + image.getScaleY()) / 2.0f,
                    (flags & 2) != 0,
                    image.getScaleX(),
                    image.getScaleY(),
                    (flags & 1) != 0,
                    image.getRotation());
        } else if (sticker instanceof RoundRectShape) {
            final ImageEntity shape = (RoundRectShape) sticker;
            sink.set(shape.getCenterX(), shape.getCenterY(),
                    (flags & 2) == 0,
                    (shape.getScaleX() + shape.getScaleY()) / 2.0f,
                    (flags & 2) != 0,
                    shape.getScaleX(),
                    shape.getScaleY(),
                    (flags & 1) != 0,
                    shape.getRotation());
        }
    }

    @Override
    public void onStickerLongPress(Object sticker, MultiTouchHandler.TouchPoint tracker) {
        // handleSelection calls this with null on a missed DOWN, which clears selectedSticker. The
        // listener is then told about the null too.
        if (sticker instanceof RoundRectShape) {
            selectedSticker = (RoundRectShape) sticker;
        } else {
            selectedSticker = null;
        }
        longClickListener.onStickerPressed(sticker, tracker);
    }

    @Override
    public boolean transformObject(Object sticker, TextTouchController.ObjectTransform transform, MultiTouchHandler.TouchPoint tracker) {
        // Copied so drawPointers can show the fingers of the running gesture.
        pointerTracker.set(tracker);
        boolean dirty = false;
        // RoundRectShape is tested before ImageEntity because it is also an ImageEntity and must set
        // dragSticker for the swap on release.
        if (sticker instanceof TalleTorModel) {
            dirty = ((TalleTorModel) sticker).applyTransform(transform);
        } else if (sticker instanceof RoundRectShape) {
            dragSticker = (RoundRectShape) sticker;
            dirty = dragSticker.applyTransform(transform);
        } else if (sticker instanceof ImageEntity) {
            dirty = ((ImageEntity) sticker).applyTransform(transform);
            // Cropped images are ImageEntity, so moving one realigns every handle to follow it.
            alignHandles();
        }
        invalidate();
        // The transform's own result tells the gesture handler whether anything changed. The view
        // is redrawn either way.
        return dirty;
    }

    @Override
    public void onStickerReleased(Object sticker, MultiTouchHandler.TouchPoint tracker) {
        // The shape released last becomes the one whose control points handleSelection tests on
        // the next DOWN.
        if (sticker instanceof RoundRectShape) {
            selectedSticker = (RoundRectShape) sticker;
        } else {
            selectedSticker = null;
        }
        longClickListener.onStickerReleased(sticker, tracker);
    }

    @Override
    public void onObjectSelected(Object sticker, MultiTouchHandler.TouchPoint tracker) {
        pointerTracker.set(tracker);
        // Removing and re-adding moves the sticker to the end of images, so it draws above others
        // of its kind and is hit first. Cropped images and overlays in stickers stay out of images.
        if (sticker != null && !croppedImages.contains(sticker) && images.contains(sticker)) {
            images.remove(sticker);
            images.add(sticker);

        }

        invalidate();
    }

    @Override
    public Object findObjectAt(MultiTouchHandler.TouchPoint tracker) {
        // Hit-testing order: stickers first, then text in images, then ImageEntity entries in
        // images, then shapes by their contains test, and finally the cropped images until
        // flatten. Each list is walked from its end, so the entry drawn last in a list wins. Null
        // means nothing was hit.
        final float x = tracker.getX();
        final float y = tracker.getY();

        for (int i = stickers.size() - 1; i >= 0; i--) {
            Object tappedObject = stickers.get(i);
            if (tappedObject instanceof TalleTorModel) {
                TalleTorModel artModel = (TalleTorModel) tappedObject;
                if (artModel.containsPoint(x, y)) {
                    return tappedObject;
                }
            } else if (tappedObject instanceof ImageEntity) {
                ImageEntity imageEntity = (ImageEntity) tappedObject;
                if (imageEntity.containsPoint(x, y)) {
                    return tappedObject;
                }
            }
        }
        for (int i = images.size() - 1; i >= 0; i--) {
            Object tappedObject = images.get(i);
            if (tappedObject instanceof TalleTorModel) {
                TalleTorModel artModel = (TalleTorModel) tappedObject;
                if (artModel.containsPoint(x, y)) {
                    return tappedObject;
                }
            }
        }
        // RoundRectShape entries are ImageEntity, so containsPoint in this loop already tests them
        // before the next loop's contains.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object tappedObject = images.get(i);
            if (tappedObject instanceof ImageEntity) {
                ImageEntity imageEntity = (ImageEntity) tappedObject;
                if (imageEntity.containsPoint(x, y)) {
                    return tappedObject;
                }
            }
        }

        for (int i = images.size() - 1; i >= 0; i--) {
            Object tappedObject = images.get(i);
            if (tappedObject instanceof RoundRectShape) {
                RoundRectShape shape = (RoundRectShape) tappedObject;
                if (shape.contains(x, y)) {
                    return tappedObject;
                }
            }
        }
        // Once flattened, cropped images are pixels of bitmap and can no longer be picked.
        if (!flattened) {
            for (int i = croppedImages.size() - 1; i >= 0; i--) {
                Object tappedObject = croppedImages.get(i);
                if (tappedObject instanceof ImageEntity) {
                    ImageEntity imageEntity = (ImageEntity) tappedObject;
                    if (imageEntity.containsPoint(x, y)) {
                        return tappedObject;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Makes the handle visible and tappable again.
     */
    public void unlockHandle(int index) {
        handles.get(index).selected = false;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }


    public int getBlockPadding() {
        return blockPadding;
    }

    public int getCornerAngle() {
        return cornerAngle;
    }

    public DrawListener getDrawListener() {
        return drawListener;
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    public ArrayList<Object> getImagesCropper() {
        return croppedImages;
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public int getLayersCount() {
        return layers.size();
    }

    /**
     * Renders the whole view offscreen, then cuts out a centred region the size of the base
     * bitmap. Example: a 1080×1920 view and a 1000×800 bitmap give the crop origin (40, 560).
     * bitmap must be non-null, and the region must lie inside the view.
     */
    public Bitmap getSavedBitmap() {
        Bitmap myBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(myBitmap);
        draw(canvas);
        return Bitmap.createBitmap(myBitmap, (getWidth() / 2) - (bitmap.getWidth() / 2), (getHeight() / 2) - (bitmap.getHeight() / 2), bitmap.getWidth(), bitmap.getHeight());
    }

    public ArrayList<Object> getStickersAndText() {
        return stickers;
    }

    @Deprecated
    public int getStickersCount() {
        return images.size();
    }

    /**
     * editBitmap is read only when the handles are first created, so it must be set before the
     * first onDraw or flatten to change the handle icon.
     */
    public void setEditTarget(int index, Bitmap bitmap, Point point) {

        this.editIndex = index;
        editBitmap = bitmap;
    }

    /**
     * Gives every cropped image the same bitmap and redraws. With no cropped images it only
     * redraws.
     */
    public void applyBitmapToCropper(Bitmap applyBitmap) {
        if (croppedImages != null && croppedImages.size() > 0) {

            for (int i = 0; i < croppedImages.size(); i++) {
                ((ImageEntity) croppedImages.get(i)).setBitmap(applyBitmap);
            }
        }

        invalidate();
    }

    /**
     * Draws the base bitmap and the cropped images into an offscreen bitmap the size of the view,
     * crops it to imageRect and makes that the new base. Handles, frames, stickers, text and
     * strokes are left out. It runs once; later calls return at once.
     */
    public void flatten() {
        if (!flattened) {
            flattening = true;
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            if (bitmap != null) {
                // Fit to width first. Example: a 2000×1000 bitmap in a 1080×1920 view has ratio 2,
                // which gives 1080×540 with top (1920 - 540) / 2 = 690, so imageRect is (0, 690,
                // 1080, 1230).
                float ratioBitmap = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                float scaledWidth = (float) getWidth() * 1f;
                float scaledHeight = (float) getWidth() * 1f / ratioBitmap;

                imageBounds.top = (getHeight() - scaledHeight) / 2;
                imageBounds.bottom = (getHeight() - scaledHeight) / 2;
                imageBounds.left = 0;
                imageBounds.right = 0;
                // Too tall for the view, so fit to height instead. Example: 1000×2000 in 1080×1920
                // would be 2160 high, so it becomes 960×1920 with left 60.
                if (scaledHeight > (float) getHeight() * 1f) {
                    scaledHeight = (float) getHeight();
                    scaledWidth = (float) getHeight() * 1f * ratioBitmap;
                    imageBounds.left = (getWidth() - scaledWidth) / 2;
                    imageBounds.right = (getWidth() - scaledWidth) / 2;
                    imageBounds.top = 0;
                    imageBounds.bottom = 0;
                }
                imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (imageBounds.left + scaledWidth), (int) (imageBounds.top + scaledHeight));

                if (bitmap != null && !bitmap.isRecycled()) {
                    c.drawBitmap(bitmap, null, imageRect, null);
                }
                if (!readOnly&&!handlesInitialized) {
                    // Each row is read as centre x, centre y and width. Its centre is divided by
                    // ShadowRenderer.ratio, then scaled by imageRect's width over the row's width
                    // and offset by imageRect's corner.
                    float[][] frameMatrix = EmbedFrameEditingActivity.getFrameMatrix();
                    for (int i = 0; i < frameMatrix.length; i++) {
                        float centerX = frameMatrix[i][0];
                        float centerY = frameMatrix[i][1];
                        float width = frameMatrix[i][2];
                        float height = frameMatrix[i][3];
                        float scale = imageRect.width() / width;
                        // Handle size follows how far the base bitmap is shrunk or enlarged to
                        // fill imageRect.
                        float handleScale = (float) imageRect.width() / (float) bitmap.getWidth();
                        if (editBitmap == null) {
                            int size = DisplayUtils.dpToPx(48f, getResources());
                            editBitmap = DrawableBitmaps.drawableToBitmap(ContextCompat.getDrawable(getContext(),
                                    R.drawable.ic_add_photo), size, size);
                        }
                        BitmapOverlay overlay = new BitmapOverlay(editBitmap,
                                imageRect.left + (centerX / ShadowRenderer.ratio) * scale,
                                imageRect.top + (centerY / ShadowRenderer.ratio) * scale,
                                handleScale);
                        // 1-based, so the first row reports state 1 to onHandleTapped.
                        overlay.state = i+1;
                        handles.add(overlay);
                    }
                    handlesInitialized = true;
                    alignHandles();
                }

            }


            c.save();

            // Cropped images that reach past the base image are cut at its edges.
            if (imageRect != null) {
                c.clipRect(imageRect);
            }

            if (!flattened) {
                croppedCount = croppedImages.size();
                for (int i = 0; i < croppedCount; i++) {
                    if (croppedImages.get(i) instanceof TalleTorModel) {
                        TalleTorModel textModel = (TalleTorModel) croppedImages.get(i);
                        textModel.draw(c);
                    } else if (croppedImages.get(i) instanceof ImageEntity) {
                        ImageEntity app = (ImageEntity) croppedImages.get(i);
                        app.draw(c);
                    }
                }
            }

            // imageRect must not be null here: it comes from this call or an earlier onDraw. The
            // new bitmap has imageRect's size, so the next fit gives nearly the same rect.
            this.bitmap = Bitmap.createBitmap(b, imageRect.left, imageRect.top
                    , imageRect.width(), imageRect.height());
            // From here on, findObjectAt, onDraw and alignHandles ignore croppedImages, and flatten
            // does nothing.
            flattened = true;
            // Cleared together with the flattened flag; onDraw hides handles only while this is
            // true.
            flattening = false;
        }
    }

    /**
     * Clears the selection flag on every RoundRectShape in images; other entry types are left
     * alone.
     */
    public void deselectAll() {
        for (Object sticker : images) {
            if (sticker instanceof RoundRectShape) {
                ((RoundRectShape) sticker)
                        .setSelected(false);
            }
        }
    }

    /**
     * Removes the object from both lists, whichever one holds it.
     */
    public void removeSticker(Object sticker) {
        stickers.remove(sticker);
        images.remove(sticker);
        invalidate();
    }

    /**
     * Swaps with the first other shape, in list order, whose bounds contain the drop point. A drop
     * outside every other shape changes nothing.
     */
    public void swapStickerAt(RoundRectShape dragSticker, int x, int y) {
        for (int i = 0; i < images.size(); i++) {
            if (dragSticker != images.get(i) && images.get(i) instanceof RoundRectShape) {
                RoundRectShape otherSticker = (RoundRectShape) images.get(i);
                if (otherSticker.getBounds().contains(x, y)) {
                    swapStickers(dragSticker, otherSticker);
                    return;
                }
            }
        }
    }

    /**
     * The shapes keep their bounds and places and exchange only bitmap and label. Each is then
     * rescaled so the new bitmap covers its own bounds.
     */
    public void swapStickers(RoundRectShape dragSticker,
                             RoundRectShape otherSticker) {

        Bitmap tmpBitmap = dragSticker.getBitmap();
        String tag = dragSticker.getLabel();
        dragSticker.setBitmap(otherSticker.getBitmap());
        dragSticker.setLabel(otherSticker.getLabel());
        refreshSticker(getResources(), dragSticker);

        otherSticker.setBitmap(tmpBitmap);
        otherSticker.setLabel(tag);
        refreshSticker(getResources(), otherSticker);
        invalidate();
    }

    /**
     * Tested in the order top, left, bottom, right, so where points overlap the first in that
     * order wins. Null when nothing is selected or nothing is hit.
     */
    public final ControlPoint findControlPoint(MotionEvent event) {
        if (selectedSticker != null) {
            if (selectedSticker.topPoint.isHit(event.getX(), event.getY())) {
                return selectedSticker.topPoint;
            } else if (selectedSticker.leftPoint.isHit(event.getX(), event.getY())) {
                return selectedSticker.leftPoint;
            } else if (selectedSticker.bottomPoint.isHit(event.getX(), event.getY())) {
                return selectedSticker.bottomPoint;
            } else if (selectedSticker.rightPoint.isHit(event.getX(), event.getY())) {
                return selectedSticker.rightPoint;
            }
        }
        return null;
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only entry 0 gets release(). The list is then cleared and the field set to null.
        if (images.size() > 0) {
            if (images.get(0) instanceof ImageEntity) {
                ((ImageEntity) images.get(0)).release();
            }

            images.clear();
            images = null;

        }
        // The recycled bitmap must not be drawn again, so any earlier getBitmap result is dead
        // after detach.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        System.gc();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        int size = images.size();
        for (int i = 0; i < size; i++) {
            if (images.get(i) instanceof ImageEntity) {
                ImageEntity image = (ImageEntity) images.get(i);
                image.draw(canvas);
            }
        }
        // The same width-then-height fit as in flatten, so imageRect follows the current view and
        // bitmap size on every frame.
        if (bitmap != null) {
            float ratioBitmap = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            float scaledWidth = (float) getWidth() * 1f;
            float scaledHeight = (float) getWidth() * 1f / ratioBitmap;

            imageBounds.top = (getHeight() - scaledHeight) / 2;
            imageBounds.bottom = (getHeight() - scaledHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;
            if (scaledHeight > (float) getHeight() * 1f) {
                scaledHeight = (float) getHeight();
                scaledWidth = (float) getHeight() * 1f * ratioBitmap;
                imageBounds.left = (getWidth() - scaledWidth) / 2;
                imageBounds.right = (getWidth() - scaledWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }
            imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (imageBounds.left + scaledWidth), (int) (imageBounds.top + scaledHeight));

            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, imageRect, null);
            }
            // The handles are created on the first frame that has a bitmap, unless flatten has
            // already made them.
            if (!readOnly&&!handlesInitialized) {
                float[][] frameMatrix = EmbedFrameEditingActivity.getFrameMatrix();
                for (int i = 0; i < frameMatrix.length; i++) {
                    float centerX = frameMatrix[i][0];
                    float centerY = frameMatrix[i][1];
                    float width = frameMatrix[i][2];
                    float height = frameMatrix[i][3];
                    float scale = imageRect.width() / width;
                    float handleScale = (float) imageRect.width() / (float) bitmap.getWidth();
                    if (editBitmap == null) {
                        int iconSize = DisplayUtils.dpToPx(48f, getResources());
                        editBitmap = DrawableBitmaps.drawableToBitmap(ContextCompat.getDrawable(getContext(),
                                R.drawable.ic_add_photo), iconSize, iconSize);
                    }
                    BitmapOverlay overlay = new BitmapOverlay(editBitmap,
                            imageRect.left + (centerX / ShadowRenderer.ratio) * scale,
                            imageRect.top + (centerY / ShadowRenderer.ratio) * scale,
                            handleScale);
                    overlay.state = i+1;
                    handles.add(overlay);
                }
                handlesInitialized = true;
                alignHandles();
            }

        }


        // This save pairs with the final restore, so the clip to imageRect also covers frames,
        // stickers, text and strokes.
        canvas.save();

        if (imageRect != null) {
            canvas.clipRect(imageRect);
        }

        if (!flattened) {
            size = croppedImages.size();
            for (int i = 0; i < size; i++) {
                if (croppedImages.get(i) instanceof TalleTorModel) {
                    TalleTorModel textModel = (TalleTorModel) croppedImages.get(i);
                    textModel.draw(canvas);
                } else if (croppedImages.get(i) instanceof ImageEntity) {
                    ImageEntity app = (ImageEntity) croppedImages.get(i);
                    app.draw(canvas);
                }
            }
        }


        // Handles are hidden in read-only mode, while flattening and while selected.
        if (!readOnly && !flattening) {
            for (int i = 0; i < handles.size(); i++) {
                if (!handles.get(i).selected)
                    handles.get(i).draw(canvas);
            }
        }


        size = images.size();
        for (int i = 0; i < size; i++) {
            if (images.get(i) instanceof RoundRectShape) {
                RoundRectShape rectShape = (RoundRectShape) images.get(i);
                rectShape.draw(canvas);
            }
        }


        // Non-text entries of stickers are cast to ImageEntity.
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i) instanceof TalleTorModel) {
                TalleTorModel textModel = (TalleTorModel) stickers.get(i);
                textModel.draw(canvas);
            } else {
                ImageEntity overlay = (ImageEntity) stickers.get(i);
                overlay.draw(canvas);
            }
        }

        // Reuses the size read for the frame loop, since images is not changed in between.
        for (int i = 0; i < size; i++) {
            if (images.get(i) instanceof TalleTorModel) {
                TalleTorModel textModel = (TalleTorModel) images.get(i);
                textModel.draw(canvas);
            }
        }


        // Finished strokes draw in insertion order, so newer strokes lie on top, in a layer of
        // their own so the eraser clears strokes only.
        int strokeLayer = undoStack.isEmpty() && drawingObject == null ? canvas.save() : canvas.saveLayer(null, null);
        for (Brush obj : undoStack) {
            obj.draw(canvas);
        }
        if (drawingObject != null) {
            drawingObject.draw(canvas);
        }
        // drawPath is drawn inside the stroke layer, so the eraser clears it too.
        canvas.drawPath(drawPath, strokePaint);
        // Composites the stroke layer down before the clip is removed by the final restore.
        canvas.restoreToCount(strokeLayer);
        canvas.restore();

        // Drawn after the clip is removed, so pointer circles can show outside imageRect.
        if (showPointers) {
            drawPointers(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Freehand mode takes every event for drawing, and handles, selection and gestures get
        // none of them.
        if (freeHandMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each DOWN builds a new brush for the current tool with the stored mode and
                    // size, then gives it the DOWN event. A tool that matches no branch creates no
                    // brush, and drawingObject keeps its previous value.
                    if (drawingTool == DrawingTools.PEN) {
                        drawingObject = new PenBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.MARKER) {
                        drawingObject = new MarkerBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.NEON) {
                        drawingObject = new NeonBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.GLOW) {
                        drawingObject = new GlowBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.PATTERN) {
                        // Pattern and gradient brushes get the view size when they are built.
                        drawingObject = new PatternBrush(
                                getWidth(), getHeight());
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);

                    } else if (drawingTool == DrawingTools.GRADIENT) {
                        drawingObject = new GradientBrush(getWidth(),
                                getHeight());
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.HIGHLIGHTER) {
                        drawingObject = new HighlighterBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        // Only the highlighter receives brushOpacity.
                        drawingObject.setBrushOpacity(brushOpacity);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.EMBOSS) {
                        drawingObject = new EmbossBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);

                    } else if (drawingTool == DrawingTools.DASH) {
                        drawingObject = new DashBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.DOT) {
                        drawingObject = new DotBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.SKETCH) {
                        drawingObject = new SketchBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);

                    } else if (drawingTool == DrawingTools.SPRAY) {
                        drawingObject = new SprayBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);

                    } else if (drawingTool == DrawingTools.ERASER) {
                        drawingObject = new EraserBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.STAMP) {
                        // Stamp, shape, star, heart and texture brushes also receive shapeOption.
                        drawingObject = new StampBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.setShapeOption(shapeOption);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.SHAPE) {
                        drawingObject = new ShapeBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.setShapeOption(shapeOption);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.STAR) {
                        drawingObject = new StarBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.setShapeOption(shapeOption);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.HEART) {
                        drawingObject = new HeartBrush();
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.setShapeOption(shapeOption);
                        drawingObject.onTouch(event);
                    } else if (drawingTool == DrawingTools.TEXTURE) {
                        // The texture brush needs the context and is given a round stroke cap.
                        drawingObject = new TextureBrush(context);
                        drawingObject.setDrawingMode(drawingMode);
                        drawingObject.setBrushSize(brushSize);
                        drawingObject.setShapeOption(shapeOption);
                        drawingObject.setStrokeCap(Paint.Cap.ROUND);
                        drawingObject.onTouch(event);
                    }
                    if (drawingObject != null) {
                        // A new stroke takes the colour the drawing panel keeps in "color_1".
                        drawingObject.setDrawColor(PreferenceManager.getDefaultSharedPreferences(context).getInt(ColorPicker.PREF_COLOR, drawColor));
                    }
                    if (drawListener != null) {
                        drawListener.onDrawStarted();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (drawingObject != null) {
                        drawingObject.onTouch(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (drawingObject != null) {
                        // The stroke is stored before its last onTouch. The list holds the same
                        // object, so the final point still applies. A new stroke drops the undone
                        // ones, so they cannot come back over it.
                        undoStack.add(drawingObject);
                        redoStack.clear();
                        drawingObject.onTouch(event);
                        drawingObject = null;
                    }
                    if (drawListener != null) {
                        drawListener.onDrawFinished();
                    }
                    break;
            }
            // Redraws after every freehand event, so the active brush shows while the finger
            // moves.
            invalidate();
        } else {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final float clickX = event.getX();
                final float clickY = event.getY();

                // A DOWN on an unselected handle is reported and consumed before any selection or
                // gesture handling. Handles are tested in list order and the first hit wins.
                for (int i = 0; i < handles.size(); i++) {
                    BitmapOverlay overlay = handles.get(i);
                    if (overlay != null && overlay.containsPoint(clickX, clickY) && !overlay.selected) {
                        longClickListener.onHandleTapped(editIndex,overlay.state);
                        return true;
                    }

                }

            }

        // Runs before the routing below, so the resizeMode decided on this DOWN already chooses
        // the handler for it.
        handleSelection(event);

        // Resize mode handles the event itself; otherwise the gesture handler decides whether it
        // is consumed.
        return resizeMode ? handleResize(event) : gestureHandler.onTouchEvent(event);
    }
    // The freehand branch always consumes the event, so the view keeps getting MOVE and UP.
    return true;
}

    /**
     * The rotation (radians) is turned into degrees, and the result is the axis-aligned box around
     * the rotated rect. An out-of-range position returns the previous
     * result, or null if there is none yet.
     */
    public RectF getImageRect(int position) {
        if (croppedImages != null && croppedImages.size() > position) {
        ImageEntity transSticker = (ImageEntity) croppedImages.get(position);
        RectF rectF = new RectF(transSticker.getLeft(), transSticker.getTop(), transSticker.getRight(), transSticker.getBottom());
        Matrix matrix = new Matrix();
        // Example: a 100×50 entity rotated a quarter turn gives a 50×100 box around the same
        // centre.
        float rotation = (float) Math.toDegrees(transSticker.getRotation());
        matrix.setRotate(rotation, rectF.centerX(), rectF.centerY());
        matrix.mapRect(rectF);
        // The returned RectF is the same object kept in lastBounds, so a caller that changes it
        // also changes what later out-of-range calls return.
        lastBounds=rectF;
        return rectF;
    } else {
        return lastBounds;
    }
}

/**
 * A DOWN that misses the selected shape's control points deselects all shapes and reports null to
 * the listener, and ends any resize.
 */
public final void handleSelection(MotionEvent event) {
    // A DOWN that hits a control point turns resize mode on for the whole gesture.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
        activeControlPoint = findControlPoint(event);
        if (activeControlPoint == null) {
            resizeMode = false;
            deselectAll();
            onStickerLongPress(null, null);
        } else {
            resizeMode = true;
        }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
        // On UP, a dragged shape swaps contents with the shape under the release point, then the
        // drag ends.
        if (dragSticker != null) {
            swapStickerAt(dragSticker, (int) event.getX(), (int) event.getY());
            dragSticker = null;
        }
    }
}

/**
 * Always returns true, so the resize gesture keeps its events. MOVE needs activeControlPoint and
 * selectedSticker, which handleSelection's DOWN sets when it turns resizeMode on.
 */
public final boolean handleResize(MotionEvent event) {
    switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves by the distance since the last event. Example: last (100, 100) and now (112.7,
            // 105) moves by (12.7, 5), and lastX becomes 112.
            activeControlPoint.move(event.getX() - lastX, event.getY() - lastY);
            selectedSticker.updateCenter();
            // Undo the move if it makes the sticker overlap another one or get too small.
            if (isOutOfBounds(selectedSticker)) {
                activeControlPoint.move(-(event.getX() - lastX), -(event.getY() - lastY));
                selectedSticker.updateCenter();
            }
            // Updated even when the move was undone, so the next delta starts from the finger's
            // current spot.
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            break;
    }
    invalidate();
    return true;
}


/**
 * Text and ImageEntity go to the end of images. Anything else is treated as a RoundRectShape and
 * also gets a layer entry.
 */
public void addSticker(Object sticker) {

    // Text and photos are appended, so they draw above earlier entries of their kind.
    if (sticker instanceof TalleTorModel) {
        images.add(sticker);
    } else if (sticker instanceof ImageEntity) {
        images.add(sticker);
    } else {
        boolean lockedFound = false;
        Layer layer = new Layer();
        // Insert before the first locked shape, or before the last one if none is locked.
        for (int i = 0; i < images.size(); i++) {
            // Every entry of images is cast to RoundRectShape here, so this branch expects images
            // to hold only shapes.
            if (((RoundRectShape) images.get(i)).isLocked()) {
                lockedFound = true;
            }
            if (lockedFound || (images.size() == i + 1)) {
                // Example: with [A, B, C] and none locked, the new shape goes in at 2, before C.
                // If B is locked, it goes in at 1.
                images.add(i, sticker);
                break;
            }
        }
        // An empty list skips the loop, so the shape is appended here.
        if (images.size() == 0) {
            images.add(sticker);
        }

        // Example: with three layers already, the new layer gets position 2; with none, position
        // 0.
        layer.setPosition(getLayers().size() == 0 ? 0 : getLayers().size() - 1);
        // The layer thumbnail is a 50×50 scaled copy of the shape's bitmap.
        layer.setThumbnail(Bitmap.createScaledBitmap(((RoundRectShape) sticker).getBitmap(), 50, 50, true));

        getLayers().add(layer);
    }

}

/**
 * The next onDraw refits imageRect to the new bitmap.
 */
public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    invalidate();
}


/**
 * Applies only the change from the last value to every shape's inset. Example: going from 10 to 14
 * adds 4 to each inset, so shapes added later do not get the running padding.
 */
public void setBlockPadding(int padding) {
    int difference = padding - this.blockPadding;
    Log.e("pad", difference + " " + padding + " " + this.blockPadding);
    for (int i = 0; i < images.size(); i++) {
        if (images.get(i) instanceof RoundRectShape) {
            RoundRectShape shape = ((RoundRectShape) images.get(i));
            int inset = shape.getInset();
            inset += difference;
            shape.setInset(inset);
        }
    }

    this.blockPadding = padding;

}

/**
 * Changes strokePaint at once. New brushes get the size on their next DOWN.
 */
public void setBrushSize(int size) {
    this.brushSize = size;
    strokePaint.setStrokeWidth(size);
    invalidate();
}

/**
 * Adds the change from the last value to every shape's radius. Example: going from 0 to 20 adds 20
 * to each radius. Shapes are not redrawn until something else invalidates.
 */
public void setCornerAngle(int angle) {

    int difference = angle - this.cornerAngle;
    for (int i = 0; i < images.size(); i++) {
        if (images.get(i) instanceof RoundRectShape) {
            RoundRectShape shape = ((RoundRectShape) images.get(i));
            float radius = shape.getRadius();
            radius += difference;
            shape.setRadius(radius);
        }
    }
    cornerAngle = angle;
}


/**
 * The freehand DOWN reads the colour preference first, so this value reaches new brushes only when
 * the preference is missing.
 */
public void setDrawColor(int color) {
    this.drawColor = color;
    strokePaint.setColor(color);
    invalidate();
}

public void setDrawListener(DrawListener listener) {
    this.drawListener = listener;
}

/**
 * The brush currently being drawn, painted above the finished strokes. It is null between strokes.
 */
public Brush drawingObject;

/**
 * Copies the settings of the given tool and then drops it, so onDraw does not paint the template
 * and the next DOWN creates a fresh tool. obj must be a Brush.
 */
public void setDrawingObject(Object obj) {
    drawingObject = (Brush) obj;
    drawingMode = drawingObject.getDrawingMode();
    brushSize = drawingObject.getBrushSize();
    brushOpacity = drawingObject.getBrushOpacity();
    shapeOption = drawingObject.getShapeOption();
    // The tool id decides which brush class the next DOWN builds.
    drawingTool = drawingObject.getDrawingTool();
    drawingObject = null;
}

/**
 * Keeps the caller's object, so later changes to it take effect on the next updateTextureBounds.
 */
public void setFrameClipRect(RectF frameClipRect) {
    this.frameClipRect = frameClipRect;
}

public void setFreHandDrawMode(boolean freHandDrawMode) {
    this.freeHandMode = freHandDrawMode;
}

public void setLayers(ArrayList<Layer> layers) {
    this.layers = layers;
}

public void setOnLongClickListener(StickerListener stickerListener) {
    this.longClickListener = stickerListener;
}

/**
 * handleSelection overwrites this on every non-freehand DOWN.
 */
public void setResizeMode(boolean newMode) {
    resizeMode = newMode;
}

public void setScaleFactor(float scaleFactor) {
    this.scaleFactor = scaleFactor;
}

/**
 * Tiles the texture in both directions and sizes it to the current clip rect.
 */
public void setTexture(Bitmap texture) {
    textureDrawable = new BitmapDrawable(getResources(), texture);
    textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    updateTextureBounds();
}

/**
 * Appends, so applyCroppedFrame, which works on the last entry, applies to this one.
 */
public void addCroppedImage(Object sticker) {
    croppedImages.add(sticker);
}

/**
 * Round joins and caps keep stroke corners and ends smooth.
 */
public final void initPaint() {
    strokePaint = new Paint();
    strokePaint.setStrokeWidth(brushSize);
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setColor(drawColor);
}

/**
 * Overlays are cast to ImageEntity in onDraw unless they are text, so only those two types belong
 * here.
 */
public void addOverlay(Object sticker) {
    stickers.add(sticker);
}

/**
 * Every constructor ends here, so the paints, including the final eraserPaint, are always created.
 */
public EmbedStickerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    // Must run before any setBrushSize or setDrawColor call.
    initPaint();
    eraserPaint = new Paint();
    eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));


}

/**
 * && binds tighter than ||, so the size tests run on every pass over a shape, including the pass
 * over the selected shape itself. With no shape in images this returns false.
 */
public final boolean isOutOfBounds(RoundRectShape selectedSticker) {
    for (Object image : images) {
        // Text and photos in images are no shapes and cannot overlap one.
        if (!(image instanceof RoundRectShape)) {
            continue;
        }
        RoundRectShape rectShape = (RoundRectShape) image;
        // Example: with the 50px minimum, a shape 49px wide fails at the first shape checked, even
        // with no overlap.
        if ((selectedSticker != rectShape) && RectF.intersects(rectShape.bounds, selectedSticker.bounds) || (selectedSticker.bounds.width() < minWidth) || (selectedSticker.bounds.height() < minHeight)) {
            return true;
        }
    }
    return false;
}

// Rescales the sticker so its bitmap covers its bounds, keeping the center.
public final void refreshSticker(Resources res, RoundRectShape sticker) {
    RectF bounds = sticker.getBounds();
    float resourceWidth = sticker.getBitmap().getWidth();
    float resourceHeight = sticker.getBitmap().getHeight();

    float scaleFactor = bounds.width() / resourceWidth;

    if ((scaleFactor * resourceHeight) < bounds.height()) {
        scaleFactor = bounds.height() / resourceHeight;
    }
    // Flagged before scaleTo so the shape rebuilds with its new bitmap.
    sticker.needsRefresh = true;
    sticker.scaleTo(res, bounds.centerX(), bounds.centerY(), scaleFactor);
}

/**
 * Works on the last entry of images, which must exist. A null frame clears only an ImageEntity. Any
 * other entry must be a TalleTorModel.
 */
public void applyStickerFrame(Context context, RectF frameRect) {
    Resources res = context.getResources();

    int size = images.size();
    if (frameRect == null) {
        // Throws on an empty images list, since size - 1 is -1.
        if (images.get(size - 1) instanceof ImageEntity) {
            ((ImageEntity) images.get(size - 1)).clearFrame(res);
        }
    } else {
        if (images.get(size - 1) instanceof ImageEntity) {
            ((ImageEntity) images.get(size - 1)).applyFrame(res, frameRect, false);
        } else {
            TalleTorModel sticker = ((TalleTorModel) images.get(size - 1));
            sticker.applyFrame(res, frameRect);
        }
    }
}

/**
 * Same as applyStickerFrame but on the last entry of croppedImages, and it passes true to
 * applyFrame. croppedImages must not be empty.
 */
public void applyCroppedFrame(Context context, RectF frameRect) {
    Resources res = context.getResources();
    int size = croppedImages.size();
    if (frameRect == null) {
        if (croppedImages.get(size - 1) instanceof ImageEntity) {
            ((ImageEntity) croppedImages.get(size - 1)).clearFrame(res);
        }
    } else {
        if (croppedImages.get(size - 1) instanceof ImageEntity) {
            ((ImageEntity) croppedImages.get(size - 1)).applyFrame(res, frameRect, true);
        } else {
            TalleTorModel sticker = ((TalleTorModel) croppedImages.get(size - 1));
            sticker.applyFrame(res, frameRect);
        }
    }

}

}
