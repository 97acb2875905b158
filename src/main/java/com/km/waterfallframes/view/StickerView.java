/*
 * A photo-collage canvas view. It draws a letterboxed background bitmap, rounded picture blocks,
 * image and text overlays, and freehand brush strokes with undo and redo. When freehand mode is
 * on, every touch builds a Brush stroke. Otherwise a touch either drags a handle of the selected
 * block to resize it, or goes to MultiTouchHandler, which calls back findObjectAt,
 * getPositionAndScale and transformObject to move the object under the finger. Releasing a dragged
 * block over another block swaps their pictures. Each frame draws the blocks from stickers first,
 * then everything in stickersAndText, then the text held in stickers, and finally the strokes, all
 * clipped to the background area.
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

import app.common.draw.brush.Brush;
import app.common.draw.brush.DashBrush;
import app.common.draw.brush.DotBrush;
import app.common.draw.brush.EmbossBrush;
import app.common.draw.brush.EraserBrush;
import app.common.draw.brush.GlowBrush;
import app.common.draw.brush.GradientBrush;
import app.common.draw.brush.HeartBrush;
import app.common.draw.brush.HighlighterBrush;
import app.common.draw.brush.MarkerBrush;
import app.common.draw.brush.NeonBrush;
import app.common.draw.brush.PatternBrush;
import app.common.draw.brush.PenBrush;
import app.common.draw.brush.ShapeBrush;
import app.common.draw.brush.SketchBrush;
import app.common.draw.brush.SprayBrush;
import app.common.draw.brush.StampBrush;
import app.common.draw.brush.StarBrush;
import app.common.draw.brush.TextureBrush;
import app.common.draw.config.DrawingTools;
import app.common.text.model.TextTouchController;
import app.common.view.shape.Layer;
import app.common.view.shape.MultiTouchHandler;
import app.view.shape.ImageEntity;
import app.view.shape.RoundRectShape;

import com.editing.draw.ColorPicker;
import com.km.textartlibnew.core.TalleTorModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the TouchTarget of its own MultiTouchHandler, so the handler's hit tests and transforms
 * run through the overrides below, and those overrides share gestureTracker, selectedSticker and
 * activeSticker with the resize and swap code.
 */
public class StickerView extends View implements MultiTouchHandler.TouchTarget {

    /**
     * Brackets a freehand stroke: onDrawStart fires on the finger-down that begins a stroke and
     * onDrawEnd on the finger-up, both from onTouchEvent, and only while freehand mode is on.
     */
    public interface StickerDrawListener {
        void onDrawEnd();

        void onDrawStart();
    }

    /**
     * Receives the long-press and release callbacks that MultiTouchHandler reports through this
     * view. It must be set before the first touch, because the forwarding methods call it without
     * a null check.
     */
    public interface StickerTouchListener {
        void onStickerLongPress(Object obj, MultiTouchHandler.TouchPoint touchPoint);

        void onStickerReleased(Object obj, MultiTouchHandler.TouchPoint touchPoint);
    }

    public BitmapDrawable textureDrawable;
    public ArrayList<Layer> layers = new ArrayList<>();
    /**
     * Holds picture blocks, text models and image stickers. addSticker appends blocks and text,
     * and inserts other images before the first locked block.
     */
    public ArrayList<Object> stickers = new ArrayList<>();
    /**
     * Overlays added with addOverlay. findObjectAt tests them first and onDraw draws them above
     * the blocks, and onDraw casts every entry that is not a TalleTorModel to ImageEntity.
     */
    public ArrayList<Object> stickersAndText = new ArrayList<>();
    /**
     * The block whose four resize handles findTouchedControlPoint tests. The long-press and
     * release callbacks set it, and a touch that misses every handle clears it.
     */
    public RoundRectShape selectedSticker;
    public MultiTouchHandler gestureDetector;
    /**
     * A copy of the handler's latest pointer state, taken in transformObject and onObjectSelected,
     * that drawGuides reads when it paints the finger circles.
     */
    public MultiTouchHandler.TouchPoint gestureTracker;
    public boolean showGuide;
    /**
     * Last pointer position in whole pixels, used by moveSelected to turn absolute positions into
     * per-event deltas.
     */
    public int lastTouchX;
    public int lastTouchY;
    /**
     * Bit 1 turns rotation on and bit 2 switches from uniform to separate x and y scaling, as read
     * in getPositionAndScale. The default of 1 gives uniform scaling with rotation.
     */
    public int flags = 1;
    public Paint guidePaint;
    /**
     * The block currently being dragged, set in transformObject. handleControlTouch consumes it on
     * finger-up to swap pictures, then clears it.
     */
    public RoundRectShape activeSticker;
    public boolean resizeMode;
    public ArrayList<Brush> redoStack;
    /**
     * Finished strokes, replayed in order on every frame. undo and redo move single entries
     * between this list and redoStack.
     */
    public List<Brush> undoStack;
    public Bitmap bitmap;
    public Rect backgroundDest;
    /**
     * Smallest block size allowed by isOverlapping. A handle drag that makes a block narrower or
     * shorter than this is rolled back.
     */
    public float minWidth;
    public float minHeight;
    public int blockPadding;
    public int cornerAngle;
    public Paint drawPaint;
    public Path freeHandPath;
    public ControlPoint selectedControl;
    public Context context;
    public boolean freeHandMode;
    public boolean flag;
    public int drawColor = Color.WHITE;
    public int brushSize = 10;
    public float brushOpacity;
    public int shapeOption;
    public Brush currentShape;
    public int drawingMode;
    public int drawingTool;
    /**
     * Rectangle that updateTextureBounds insets by 15 px to place the tiled texture.
     * setFrameClipRect replaces the reference rather than copying into it.
     */
    public RectF frameClipRect = new RectF();
    public boolean recycleBitmapOnDetach = true;
    /**
     * Working offsets of the letterboxed background. Only its left and top are used to build
     * backgroundDest.
     */
    public RectF contentRect = new RectF();
    public float scaleFactor = 1.0f;
    public StickerDrawListener drawListener;
    public StickerTouchListener touchListener;
    /** Set while the editors capture the canvas for saving: guides are left out. */
    public boolean capturing;

    /**
     * Chains through the two-argument constructor to the three-argument one, so every field is set
     * up there before the software layer type is applied again here.
     */
    public StickerView(Context context) {
        this(context, null);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This view is rendered through a software bitmap rather than the GPU.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        recycleBitmapOnDetach = true;
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        recycleBitmapOnDetach = true;
    }

    /**
     * Creates the gesture handler with this view as its target and builds drawPaint. setBrushSize
     * and setDrawColor rely on drawPaint existing.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        recycleBitmapOnDetach = true;
        minWidth = 50.0f;
        minHeight = 50.0f;
        scaleFactor = 1.0f;
        gestureDetector = new MultiTouchHandler(this);
        gestureTracker = new MultiTouchHandler.TouchPoint();
        showGuide = true;
        guidePaint = new Paint();
        resizeMode = false;
        redoStack = new ArrayList<>();
        undoStack = new ArrayList<>();
        freeHandPath = new Path();
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        initDrawPaint();
        recycleBitmapOnDetach = true;
    }

    @Override
    public void getPositionAndScale(Object stickerObject, TextTouchController.ObjectTransform transform) {
        if (stickerObject instanceof TalleTorModel) {
            TalleTorModel text = (TalleTorModel) stickerObject;
            transform.set(text.getCenterX(), text.getCenterY(), (this.flags & 2) == 0, (text.getScaleX() + text.getScaleY()) / 2.0f, (this.flags & 2) != 0, text.getScaleX(), text.getScaleY(), (this.flags & 1) != 0, text.getRotation());
        } else if (stickerObject instanceof ImageEntity) {
            ImageEntity image = (ImageEntity) stickerObject;
            transform.set(image.getCenterX(), image.getCenterY(), (this.flags & 2) == 0, (image.getScaleX() + image.getScaleY()) / 2.0f, (this.flags & 2) != 0, image.getScaleX(), image.getScaleY(), (this.flags & 1) != 0, image.getRotation());
        } else if (stickerObject instanceof RoundRectShape) {
            // RoundRectShape is assigned to an ImageEntity variable, so every block is also an
            // ImageEntity and is caught by the branch above.
            ImageEntity image = (RoundRectShape) stickerObject;
            transform.set(image.getCenterX(), image.getCenterY(), (this.flags & 2) == 0, (image.getScaleX() + image.getScaleY()) / 2.0f, (this.flags & 2) != 0, image.getScaleX(), image.getScaleY(), (this.flags & 1) != 0, image.getRotation());
        }
    }

    @Override
    public void onStickerLongPress(Object stickerObject, MultiTouchHandler.TouchPoint gestureTracker) {
        if (stickerObject instanceof RoundRectShape) {
            this.selectedSticker = (RoundRectShape) stickerObject;
        } else {
            this.selectedSticker = null;
        }
        this.touchListener.onStickerLongPress(stickerObject, gestureTracker);
    }

    /**
     * Because RoundRectShape is a subtype of ImageEntity, it is tested first so the dragged block is
     * remembered as activeSticker. On finger up, handleControlTouch uses it to swap pictures with
     * the block underneath.
     */
    @Override
    public boolean transformObject(Object stickerObject, TextTouchController.ObjectTransform driver, MultiTouchHandler.TouchPoint gestureTracker) {
        // Which applyTransform runs decides whether the handler's move, scale or rotation is
        // accepted. The result is passed back to the handler unchanged, and the view is redrawn
        // either way.
        boolean handled = false;
        // The tracker is copied so drawGuides can still show the fingers after the handler reuses
        // its own object.
        this.gestureTracker.set(gestureTracker);
        if (stickerObject instanceof TalleTorModel) {
            handled = ((TalleTorModel) stickerObject).applyTransform(driver);
        } else if (stickerObject instanceof RoundRectShape) {
            this.activeSticker = (RoundRectShape) stickerObject;
            handled = this.activeSticker.applyTransform(driver);
        } else if (stickerObject instanceof ImageEntity) {
            handled = ((ImageEntity) stickerObject).applyTransform(driver);
        }
        invalidate();
        return handled;
    }

    @Override
    public void onStickerReleased(Object stickerObject, MultiTouchHandler.TouchPoint gestureTracker) {
        if (stickerObject instanceof RoundRectShape) {
            this.selectedSticker = (RoundRectShape) stickerObject;
        } else {
            this.selectedSticker = null;
        }
        this.touchListener.onStickerReleased(stickerObject, gestureTracker);
    }

    @Override
    public void onObjectSelected(Object selectedObject, MultiTouchHandler.TouchPoint gestureTracker) {
        // Keeps the pointer state for the guide circles and redraws. It does not change
        // selectedSticker.
        this.gestureTracker.set(gestureTracker);
        Log.e("lp", "selecte object");
        invalidate();
    }

    @Override
    public Object findObjectAt(MultiTouchHandler.TouchPoint gestureTracker) {
        float x = gestureTracker.getX();
        float y = gestureTracker.getY();
        for (int i = this.stickersAndText.size() - 1; i >= 0; i--) {
            Object object = this.stickersAndText.get(i);
            if (object instanceof TalleTorModel) {
                if (((TalleTorModel) object).containsPoint(x, y)) {
                    return object;
                }
            } else if ((object instanceof ImageEntity) && ((ImageEntity) object).containsPoint(x, y)) {
                return object;
            }
        }
        // blockIndex keeps the last index of stickers. The text pass uses its own counter, so the
        // block pass starts from the end again.
        int blockIndex = this.stickers.size() - 1;
        // Text on the image blocks takes precedence over the blocks themselves.
        for (int textIndex = blockIndex; textIndex >= 0; textIndex--) {
            Object object = this.stickers.get(textIndex);
            if ((object instanceof TalleTorModel) && ((TalleTorModel) object).containsPoint(x, y)) {
                return object;
            }
        }
        for (; blockIndex >= 0; blockIndex--) {
            Object object = this.stickers.get(blockIndex);
            if ((object instanceof RoundRectShape) && ((RoundRectShape) object).contains(x, y)) {
                return object;
            }
        }
        return null;
    }

    public void clearStickersAndText() {
        this.stickersAndText.clear();
    }

    public Rect getBackgroundDest() {
        return this.backgroundDest;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getBlockPadding() {
        return this.blockPadding;
    }

    public int getCornerAngle() {
        return this.cornerAngle;
    }

    public StickerDrawListener getDrawListener() {
        return this.drawListener;
    }

    public ArrayList<Object> getImages() {
        return this.stickers;
    }

    public ArrayList<Layer> getLayers() {
        return this.layers;
    }

    public int getLayersCount() {
        return this.layers.size();
    }

    /**
     * Renders the whole view into an ARGB_8888 bitmap and crops a region the size of the
     * background bitmap's pixels, centred in the view. Example: a 1080x1920 view and an 800x600
     * background crop from (140, 660). The background must be no larger than the view, or the crop
     * origin goes negative. Guides are included unless capturing is set.
     */
    public Bitmap getSavedBitmap() {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(b));
        return Bitmap.createBitmap(b, (getWidth() / 2) - (this.bitmap.getWidth() / 2), (getHeight() / 2) - (this.bitmap.getHeight() / 2), this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    public ArrayList<Object> getStickersAndText() {
        return this.stickersAndText;
    }

    @Deprecated
    public int getStickersCount() {
        return this.stickers.size();
    }

    /**
     * Only blocks carry a selected state, so other entries are skipped.
     */
    public void deselectAll() {
        for (Object o : this.stickers) {
            if (o instanceof RoundRectShape) {
                ((RoundRectShape) o).setSelected(false);
            }
        }
    }

    /**
     * Tries both lists because a caller may not know which one holds the object. Removing
     * something absent from a list leaves that list unchanged.
     */
    public void removeObject(Object o) {
        this.stickersAndText.remove(o);
        this.stickers.remove(o);
        invalidate();
    }

    /**
     * Swaps with the first other block, in list order, whose bounds contain the drop point, and
     * ignores any other blocks that also contain it. Nothing happens when the point lies only on
     * the dragged block or on empty space.
     */
    public void swapWithStickerAt(RoundRectShape selectedSticker, int x, int y) {
        for (int i = 0; i < this.stickers.size(); i++) {
            if (selectedSticker != this.stickers.get(i) && (this.stickers.get(i) instanceof RoundRectShape) && ((RoundRectShape) this.stickers.get(i)).getBounds().contains((float) x, (float) y)) {
                swapStickers(selectedSticker, (RoundRectShape) this.stickers.get(i));
                return;
            }
        }
    }

    /**
     * Only the pictures and labels change places; each block keeps its own bounds. Each block then
     * re-fits the picture it received through fitToFrame, so a landscape picture dropped into a
     * portrait block is rescaled to cover it.
     */
    public void swapStickers(RoundRectShape shape1, RoundRectShape shape2) {
        Bitmap image1 = shape1.getBitmap();
        String id1 = shape1.getLabel();
        shape1.setBitmap(shape2.getBitmap());
        shape1.setLabel(shape2.getLabel());
        fitToFrame(getResources(), shape1);
        shape2.setBitmap(image1);
        shape2.setLabel(id1);
        fitToFrame(getResources(), shape2);
        invalidate();
    }

    /**
     * Handles are tested top, left, bottom, right, so where two overlap on a small block the
     * earlier one in that order wins.
     */
    public final ControlPoint findTouchedControlPoint(MotionEvent e) {
        if (this.selectedSticker != null) {
            if (this.selectedSticker.topPoint.isHit(e.getX(), e.getY())) {
                return this.selectedSticker.topPoint;
            }
            if (this.selectedSticker.leftPoint.isHit(e.getX(), e.getY())) {
                return this.selectedSticker.leftPoint;
            }
            if (this.selectedSticker.bottomPoint.isHit(e.getX(), e.getY())) {
                return this.selectedSticker.bottomPoint;
            }
            if (this.selectedSticker.rightPoint.isHit(e.getX(), e.getY())) {
                return this.selectedSticker.rightPoint;
            }
        }
        return null;
    }

    /**
     * A down that misses every handle clears the selection, ends any resize and still falls
     * through to the gesture detector. A hit turns on resizeMode.
     */
    public final void handleControlTouch(MotionEvent e) {
        // getAction is compared unmasked, so only single-pointer down and up events are matched
        // here.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            this.selectedControl = findTouchedControlPoint(e);
            if (this.selectedControl == null) {
                this.resizeMode = false;
                deselectAll();
                // Going through onStickerLongPress clears selectedSticker as well and tells the
                // listener that nothing is selected.
                onStickerLongPress(null, null);
                return;
            }
            this.resizeMode = true;
        } else if (e.getAction() == MotionEvent.ACTION_UP && this.activeSticker != null) {
            // The drop point is truncated to whole pixels before the bounds test.
            swapWithStickerAt(this.activeSticker, (int) e.getX(), (int) e.getY());
            this.activeSticker = null;
        }
    }

    /**
     * Resizes the selected block by dragging one handle. On ACTION_MOVE, selectedControl and
     * selectedSticker must both be non-null. Always returns true, so the view
     * keeps receiving the gesture.
     */
    public final boolean moveSelected(MotionEvent me) {
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = (int) me.getX();
                this.lastTouchY = (int) me.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the last truncated position. Example: last (100, 200)
                // and a move to (112.6, 195.0) move the handle by (12.6, -5.0), and the new last
                // position becomes (112, 195).
                this.selectedControl.move(me.getX() - this.lastTouchX, me.getY() - this.lastTouchY);
                this.selectedSticker.updateCenter();
                // Undo the move when it would overlap another block or shrink below the minimum size.
                if (isOverlapping(this.selectedSticker)) {
                    // Applying the same delta negated puts the handle back exactly where it was,
                    // so a rejected step leaves the block unchanged while lastTouch still
                    // advances.
                    this.selectedControl.move(-(me.getX() - this.lastTouchX), -(me.getY() - this.lastTouchY));
                    this.selectedSticker.updateCenter();
                }
                this.lastTouchX = (int) me.getX();
                this.lastTouchY = (int) me.getY();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Blocks and text go to the end of stickers. Any other object is placed just before the first
     * locked block, or before the last entry when none is locked. Example: with [A, B, C] and
     * nothing locked, it lands at index 2, before C. An empty list gets it appended. That object
     * must be an ImageEntity, since its bitmap becomes a 50x50 layer thumbnail that ignores the
     * aspect ratio.
     */
    public void addSticker(Object object) {
        if ((object instanceof RoundRectShape) || (object instanceof TalleTorModel)) {
            this.stickers.add(object);
            return;
        }
        Layer layer = new Layer();
        int i = 0;
        // Insert before the first frame, or before the last entry when there is none.
        while (i < this.stickers.size()) {
            if ((this.stickers.get(i) instanceof RoundRectShape && ((RoundRectShape) this.stickers.get(i)).isLocked()) || this.stickers.size() == i + 1) {
                this.stickers.add(i, object);
                break;
            } else {
                i++;
            }
        }
        if (this.stickers.size() == 0) {
            this.stickers.add(object);
        }
        // The new layer takes the position of the current last index, e.g. 3 existing layers give
        // position 2, then it is appended as the fourth.
        layer.setPosition(getLayers().size() != 0 ? getLayers().size() - 1 : 0);
        layer.setThumbnail(Bitmap.createScaledBitmap(((ImageEntity) object).getBitmap(), 50, 50, true));
        getLayers().add(layer);
    }

    /**
     * Appending puts the overlay above all earlier ones, both when drawn and when hit-tested.
     */
    public void addOverlay(Object overlayObject) {
        this.stickersAndText.add(overlayObject);
    }

    /**
     * Returns true when currentShape intersects any other block, or is smaller than minWidth by
     * minHeight. RectF.intersects needs real overlap, so blocks that only share an edge pass. The
     * size test sits inside the loop, so it runs only once the loop reaches a block in stickers.
     */
    public final boolean isOverlapping(RoundRectShape currentShape) {
        Iterator<Object> it = this.stickers.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Text and image objects in stickers are no blocks and cannot overlap one.
            if (!(next instanceof RoundRectShape)) {
                continue;
            }
            RoundRectShape otherShape = (RoundRectShape) next;
            if (currentShape != otherShape && RectF.intersects(otherShape.bounds, currentShape.bounds)) {
                return true;
            }
            if (currentShape.bounds.width() < this.minWidth || currentShape.bounds.height() < this.minHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scales the picture to cover the frame, using the larger of the width and height ratios.
     * Example: a 300x200 frame and a 600x200 bitmap give 0.5 by width. That leaves a height of
     * 100, under 200, so the scale becomes 1.0. needsRefresh is set before scaleTo so the new scale
     * is applied.
     */
    public final void fitToFrame(Resources res, RoundRectShape shape) {
        RectF destBounds = shape.getBounds();
        float bitmapWidth = (float) shape.getBitmap().getWidth();
        float bitmapHeight = (float) shape.getBitmap().getHeight();
        float scaleX = destBounds.width() / bitmapWidth;
        if (bitmapHeight * scaleX < destBounds.height()) {
            scaleX = destBounds.height() / bitmapHeight;
        }
        shape.needsRefresh = true;
        shape.scaleTo(res, destBounds.centerX(), destBounds.centerY(), scaleX);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.stickers.size() > 0) {
            if ((this.stickers.get(0) instanceof ImageEntity) && this.recycleBitmapOnDetach) {
                ((ImageEntity) this.stickers.get(0)).release();
            }
            this.stickers.clear();
            this.stickers = null;
        }
        if (this.bitmap != null && this.recycleBitmapOnDetach) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        System.gc();
    }

    /**
     * Letterboxes the background: it is fitted to the view width first, and to the height if that
     * is too tall, giving fittedWidth by fittedHeight. Example: a 2000x1000 bitmap in
     * a 1080x1920 view gives a height of 540, top (1920-540)/2 = 690, and dest (0, 690, 1080,
     * 1230).
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null) {
            float imgAR = ((((float) this.bitmap.getWidth()) * 1.0f) / ((float) this.bitmap.getHeight())) * 1.0f;
            float fittedHeight = (((float) getWidth()) * 1.0f) / imgAR;
            float fittedWidth = (float) getWidth();
            this.contentRect.top = (((float) getHeight()) - fittedHeight) / 2.0f;
            this.contentRect.bottom = (((float) getHeight()) - fittedHeight) / 2.0f;
            this.contentRect.left = 0.0f;
            this.contentRect.right = 0.0f;
            if (fittedHeight > ((float) getHeight()) * 1.0f) {
                fittedWidth = (((float) getHeight()) * 1.0f) * imgAR;
                fittedHeight = (float) getHeight();
                this.contentRect.left = (((float) getWidth()) - fittedWidth) / 2.0f;
                this.contentRect.right = (((float) getWidth()) - fittedWidth) / 2.0f;
                this.contentRect.top = 0.0f;
                this.contentRect.bottom = 0.0f;
            }
            this.backgroundDest = new Rect((int) this.contentRect.left, (int) this.contentRect.top, (int) (fittedWidth + this.contentRect.left), (int) (this.contentRect.top + fittedHeight));
            if (!(this.bitmap == null || this.bitmap.isRecycled())) {
                canvas.drawBitmap(this.bitmap, null, this.backgroundDest, null);
            }
        }
        int i;
        int stickerCount = this.stickers.size();
        canvas.save();
        // The clip is skipped while there is no background or its area is 10 px wide or less, so
        // the content is then drawn over the whole view.
        if (!(this.backgroundDest == null || this.backgroundDest.width() <= 10)) {
            canvas.clipRect(this.backgroundDest);
        }
        // The count is read once before the loops, so the same number of entries is used for both
        // passes over stickers.
        for (i = 0; i < stickerCount; i++) {
            if (this.stickers.get(i) instanceof RoundRectShape) {
                ((RoundRectShape) this.stickers.get(i)).draw(canvas);
            }
        }
        int j;
        // Overlays are drawn after the blocks and before the text held in stickers, so that text
        // stays above overlays.
        for (j = 0; j < this.stickersAndText.size(); j++) {
            if (this.stickersAndText.get(j) instanceof TalleTorModel) {
                ((TalleTorModel) this.stickersAndText.get(j)).draw(canvas);
            } else {
                ((ImageEntity) this.stickersAndText.get(j)).draw(canvas);
            }
        }
        for (j = 0; j < stickerCount; j++) {
            if (this.stickers.get(j) instanceof TalleTorModel) {
                ((TalleTorModel) this.stickers.get(j)).draw(canvas);
            }
        }
        // Strokes get a layer of their own so the eraser clears strokes only.
        int strokeLayer = this.undoStack.isEmpty() && this.currentShape == null ? canvas.save() : canvas.saveLayer(null, null);
        for (Brush shape : this.undoStack) {
            shape.draw(canvas);
        }
        if (this.currentShape != null) {
            this.currentShape.draw(canvas);
        }
        canvas.drawPath(this.freeHandPath, this.drawPaint);
        canvas.restoreToCount(strokeLayer);
        canvas.restore();
        // Guides are drawn after the clip is restored, so finger circles can reach outside the
        // background.
        if (this.showGuide && !this.capturing) {
            drawGuides(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.freeHandMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each tool builds a fresh brush from the current mode and size before the
                    // down event is fed to it. Pattern and gradient brushes also get the view
                    // size. Highlighter also gets brushOpacity. Stamp, shape, star, heart and
                    // texture brushes also get shapeOption, and texture also gets a round cap. An
                    // unmatched tool leaves currentShape as it was.
                    if (this.drawingTool == DrawingTools.PEN) {
                        this.currentShape = new PenBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.MARKER) {
                        this.currentShape = new MarkerBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.NEON) {
                        this.currentShape = new NeonBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.GLOW) {
                        this.currentShape = new GlowBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.PATTERN) {
                        this.currentShape = new PatternBrush(getWidth(), getHeight());
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.GRADIENT) {
                        this.currentShape = new GradientBrush(getWidth(), getHeight());
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.HIGHLIGHTER) {
                        this.currentShape = new HighlighterBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.setBrushOpacity(this.brushOpacity);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.EMBOSS) {
                        this.currentShape = new EmbossBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.DASH) {
                        this.currentShape = new DashBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.DOT) {
                        this.currentShape = new DotBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.SKETCH) {
                        this.currentShape = new SketchBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.SPRAY) {
                        this.currentShape = new SprayBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.ERASER) {
                        this.currentShape = new EraserBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.STAMP) {
                        this.currentShape = new StampBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.setShapeOption(this.shapeOption);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.SHAPE) {
                        this.currentShape = new ShapeBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.setShapeOption(this.shapeOption);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.STAR) {
                        this.currentShape = new StarBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.setShapeOption(this.shapeOption);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.HEART) {
                        this.currentShape = new HeartBrush();
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.setShapeOption(this.shapeOption);
                        this.currentShape.onTouch(event);
                    } else if (this.drawingTool == DrawingTools.TEXTURE) {
                        this.currentShape = new TextureBrush(this.context);
                        this.currentShape.setDrawingMode(this.drawingMode);
                        this.currentShape.setBrushSize(this.brushSize);
                        this.currentShape.setShapeOption(this.shapeOption);
                        this.currentShape.setStrokeCap(Paint.Cap.ROUND);
                        this.currentShape.onTouch(event);
                    }
                    if (this.currentShape != null) {
                        // A new stroke takes the colour the drawing panel keeps in "color_1".
                        this.currentShape.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this.context).getInt(ColorPicker.PREF_COLOR, this.drawColor));
                    }
                    if (this.drawListener != null) {
                        this.drawListener.onDrawStart();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.currentShape != null) {
                        // The finished stroke is pushed to undoStack before its final touch, and
                        // currentShape is cleared so onDraw does not draw it twice. A new stroke
                        // drops the undone ones, so redo cannot bring them back over it.
                        this.undoStack.add(this.currentShape);
                        this.redoStack.clear();
                        this.currentShape.onTouch(event);
                        this.currentShape = null;
                    }
                    if (this.drawListener != null) {
                        this.drawListener.onDrawEnd();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.currentShape != null) {
                        this.currentShape.onTouch(event);
                        break;
                    }
                    break;
            }
            invalidate();
            return true;
        }
        // With resizeMode on, moves and the finger-up go to moveSelected until a later down misses
        // every handle.
        handleControlTouch(event);
        if (this.resizeMode) {
            return moveSelected(event);
        }
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * drawPaint strokes freeHandPath in onDraw. setBrushSize and setDrawColor update it in place.
     */
    public final void initDrawPaint() {
        this.drawPaint = new Paint();
        this.drawPaint.setStrokeWidth((float) this.brushSize);
        this.drawPaint.setAntiAlias(true);
        this.drawPaint.setDither(true);
        this.drawPaint.setStyle(Paint.Style.STROKE);
        this.drawPaint.setStrokeJoin(Paint.Join.ROUND);
        this.drawPaint.setStrokeCap(Paint.Cap.ROUND);
        this.drawPaint.setColor(this.drawColor);
    }

    /**
     * Runs the same letterbox fit as onDraw so backgroundDest is ready before the first draw.
     * Called before layout, the view size is 0 and the result is an empty rectangle until onDraw
     * recomputes it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float imgAR = ((((float) bitmap.getWidth()) * 1.0f) / ((float) bitmap.getHeight())) * 1.0f;
        float fittedHeight = (((float) getWidth()) * 1.0f) / imgAR;
        float fittedWidth = (float) getWidth();
        this.contentRect.top = (((float) getHeight()) - fittedHeight) / 2.0f;
        this.contentRect.bottom = (((float) getHeight()) - fittedHeight) / 2.0f;
        this.contentRect.left = 0.0f;
        this.contentRect.right = 0.0f;
        if (fittedHeight > ((float) getHeight()) * 1.0f) {
            fittedWidth = (((float) getHeight()) * 1.0f) * imgAR;
            fittedHeight = (float) getHeight();
            this.contentRect.left = (((float) getWidth()) - fittedWidth) / 2.0f;
            this.contentRect.right = (((float) getWidth()) - fittedWidth) / 2.0f;
            this.contentRect.top = 0.0f;
            this.contentRect.bottom = 0.0f;
        }
        this.backgroundDest = new Rect((int) this.contentRect.left, (int) this.contentRect.top, (int) (fittedWidth + this.contentRect.left), (int) (this.contentRect.top + fittedHeight));
        invalidate();
    }

    /**
     * Padding is applied as a change relative to the last value. Example: going from 10 to 16 adds
     * 6 to every block's current inset, so insets set individually keep their offsets.
     */
    public void setBlockPadding(int padding) {
        int i;
        int difference = padding - this.blockPadding;
        Log.e("pad", difference + " " + padding + " " + this.blockPadding);
        for (i = 0; i < this.stickers.size(); i++) {
            if (this.stickers.get(i) instanceof RoundRectShape) {
                ((RoundRectShape) this.stickers.get(i)).setInset(((RoundRectShape) this.stickers.get(i)).getInset() + difference);
            }
        }
        this.blockPadding = padding;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        this.drawPaint.setStrokeWidth((float) brushSize);
        invalidate();
    }

    /**
     * Like setBlockPadding, this adds the change to each block's radius. Example: going from 8 to
     * 5 takes 3 off every radius.
     */
    public void setCornerAngle(int radiusPadding) {
        int i;
        int difference = radiusPadding - this.cornerAngle;
        for (i = 0; i < this.stickers.size(); i++) {
            if (this.stickers.get(i) instanceof RoundRectShape) {
                ((RoundRectShape) this.stickers.get(i)).setRadius(((RoundRectShape) this.stickers.get(i)).getRadius() + ((float) difference));
            }
        }
        this.cornerAngle = radiusPadding;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        this.drawPaint.setColor(drawColor);
        invalidate();
    }

    public void setDrawListener(StickerDrawListener drawListener) {
        this.drawListener = drawListener;
    }

    /**
     * Copies the tool settings out of a saved Brush so the next stroke uses them. currentShape is
     * cleared afterwards so onDraw does not draw that brush as a stroke in progress. obj must be a
     * Brush.
     */
    public void setDrawingObject(Object obj) {
        this.currentShape = (Brush) obj;
        this.drawingMode = this.currentShape.getDrawingMode();
        this.brushSize = this.currentShape.getBrushSize();
        this.brushOpacity = this.currentShape.getBrushOpacity();
        this.shapeOption = this.currentShape.getShapeOption();
        this.drawingTool = this.currentShape.getDrawingTool();
        this.currentShape = null;
    }

    public void setFrameClipRect(RectF boundedRect) {
        this.frameClipRect = boundedRect;
    }

    public void setFreHandDrawMode(boolean freeHandDrawMode) {
        this.freeHandMode = freeHandDrawMode;
    }

    public void setLayers(ArrayList<Layer> layers) {
        this.layers = layers;
    }

    public void setOnLongClickListener(StickerTouchListener listener) {
        this.touchListener = listener;
    }

    public void setRecycleBitmapOnDetach(boolean recycleBitmapOnDetach) {
        this.recycleBitmapOnDetach = recycleBitmapOnDetach;
    }

    public void setResizeMode(boolean resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setTexture(Bitmap bitmap) {
        this.textureDrawable = new BitmapDrawable(getResources(), bitmap);
        this.textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        updateTextureBounds();
    }

    /**
     * Acts only on the last overlay, so stickersAndText must not be empty. A null frame removes
     * the overlay's frame. A non-null frame is applied only when isClipShape is true.
     */
    public void updateLastFrame(Context context, RectF frame, boolean isClipShape) {
        Resources res = context.getResources();
        if (frame == null) {
            if (this.stickersAndText.get(this.stickersAndText.size() - 1) instanceof ImageEntity) {
                ((ImageEntity) this.stickersAndText.get(this.stickersAndText.size() - 1)).clearFrame(res);
            }
        } else if ((this.stickersAndText.get(this.stickersAndText.size() - 1) instanceof ImageEntity) && isClipShape) {
            ((ImageEntity) this.stickersAndText.get(this.stickersAndText.size() - 1)).applyFrame(res, frame, isClipShape);
        }
    }

    /**
     * When add is true, the last overlay is scaled with dimen[0] and dimen[1] in the scaleTo
     * positions that fitToFrame fills with a centre point, at a scale of 1.0. Otherwise only a
     * locked image in last place matches, and the entry before it is rescaled, or the image itself
     * when it is the only entry.
     */
    public void updateLastObjectSize(Context context, boolean add, int[] dimen) {
        Resources res = context.getResources();
        int size = this.stickersAndText.size();
        int i;
        if (add) {
            if (this.stickersAndText.get(size - 1) instanceof ImageEntity) {
                ((ImageEntity) this.stickersAndText.get(size - 1)).scaleTo(res, (float) dimen[0], (float) dimen[1], 1.0f);
                return;
            }
            return;
        }
        // A frame on top resizes the object just below it.
        for (i = 0; i < this.stickersAndText.size(); i++) {
            if ((this.stickersAndText.get(i) instanceof ImageEntity) && ((ImageEntity) this.stickersAndText.get(i)).isLocked() && this.stickersAndText.size() == i + 1) {
                ((ImageEntity) this.stickersAndText.get(i != 0 ? i - 1 : 0)).scaleTo(res, (float) dimen[0], (float) dimen[1], 1.0f);
                return;
            }
        }
    }

    /**
     * The most recently undone stroke goes back on top, so strokes return in reverse order of
     * undoing. Empty stacks are ignored.
     */
    public void redo() {
        if (this.redoStack.size() > 0) {
            this.undoStack.add(this.redoStack.remove(this.redoStack.size() - 1));
            invalidate();
        }
    }

    public void undo() {
        if (this.undoStack.size() > 0) {
            this.redoStack.add(this.undoStack.remove(this.undoStack.size() - 1));
            invalidate();
        }
    }

    /**
     * Draws a circle per finger for at most two fingers, with a radius of pressure times 40.
     * Example: pressure 0.5 gives a 20 px radius. Two fingers are also joined by a 2 px line.
     */
    public final void drawGuides(Canvas canvas) {
        if (this.gestureTracker.isDown()) {
            this.guidePaint.setColor(Color.GREEN);
            this.guidePaint.setStrokeWidth(1.0f);
            this.guidePaint.setStyle(Paint.Style.STROKE);
            this.guidePaint.setAntiAlias(true);
            float[] xs = this.gestureTracker.getXs();
            float[] ys = this.gestureTracker.getYs();
            float[] radii = this.gestureTracker.getPressures();
            int count = Math.min(this.gestureTracker.getPointerCount(), 2);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(xs[i], ys[i], radii[i] * 20.0f * 2.0f, this.guidePaint);
            }
            if (count == 2) {
                this.guidePaint.setStrokeWidth(2.0f);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], this.guidePaint);
            }
        }
    }

    /**
     * The texture is bounded by frameClipRect shrunk 15 px on every side. Example: (0, 0, 300,
     * 400) becomes (15, 15, 285, 385). setTexture calls this, so set the frame rectangle first.
     */
    public final void updateTextureBounds() {
        if (this.textureDrawable != null) {
            RectF vp = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
            Matrix m = new Matrix();
            m.postScale(1.0f / this.scaleFactor, 1.0f / this.scaleFactor, vp.centerX(), vp.centerY());
            m.mapRect(vp);
            this.textureDrawable.setBounds(((int) this.frameClipRect.left) + 15, ((int) this.frameClipRect.top) + 15, ((int) this.frameClipRect.right) - 15, ((int) this.frameClipRect.bottom) - 15);
        }
    }
}
