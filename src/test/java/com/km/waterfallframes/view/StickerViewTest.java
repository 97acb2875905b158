/*
 * Robolectric tests for StickerView set up as the frame and poster editors use it: inside a
 * RelativeLayout root beside a full-size container that carries R.id.colorRelative, where the
 * colour picker's panel goes. Input is fed as synthetic MotionEvents from event, which
 * EmbedStickerViewTest also uses, and results are read back from entity fields, the view's lists
 * and pixels drawn by render. The listener appends "long x" and "released x" to touches, so tests
 * can check which callbacks fired and in what order. The tests cover moving, pinching and turning
 * overlays, long press, text drafts through TalleTorManager, freehand strokes with undo, redo and
 * erasing, block resizing, background letterboxing and capture mode.
 */
package com.km.waterfallframes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.editing.draw.ColorPicker;
import com.km.textartlibnew.core.TalleTorManager;
import com.km.textartlibnew.core.TalleTorModel;
import com.km.textartlibnew.model.TalleTorDraft;
import com.km.textartlibnew.views.TalleTorView;
import com.km.waterfallframes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.draw.config.DrawingTools;
import app.common.view.shape.MultiTouchHandler;
import app.view.shape.ImageEntity;
import app.view.shape.RoundRectShape;

/** The frame and poster editors' canvas, driven the way the editors drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private Activity activity;
    /**
     * Carries the editors' container id and sits in the activity's content view, so a lookup of
     * R.id.colorRelative in this activity finds it.
     */
    private RelativeLayout colorRelative;
    private StickerView view;
    /**
     * Callback labels in arrival order, built from the object's toString, so a null object shows
     * as "long null".
     */
    private final List<String> touches = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        view = new StickerView(activity);
        // The view gets 400x400 inside root, the same size as the bitmaps render draws into.
        root.addView(view, new RelativeLayout.LayoutParams(400, 400));
        colorRelative = new RelativeLayout(activity);
        colorRelative.setId(R.id.colorRelative);
        // -1 is MATCH_PARENT for both sides, so the panel container covers the root.
        root.addView(colorRelative, new RelativeLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        // Measured and laid out by hand, so the view has its size before any touch or draw in a
        // test.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setOnLongClickListener(new StickerView.StickerTouchListener() {
            @Override
            public void onStickerLongPress(Object obj, MultiTouchHandler.TouchPoint touchPoint) {
                touches.add("long " + obj);
            }

            @Override
            public void onStickerReleased(Object obj, MultiTouchHandler.TouchPoint touchPoint) {
                touches.add("released " + obj);
            }
        });
    }

    /**
     * A 100x100 magenta overlay; after updateLastObjectSize with {200, 200}, the first test
     * expects its centre at x 200, the middle of the view.
     */
    private ImageEntity addOverlay() {
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.MAGENTA);
        ImageEntity overlay = new ImageEntity(square, activity.getResources());
        view.addOverlay(overlay);
        view.updateLastObjectSize(activity, true, new int[]{200, 200});
        return overlay;
    }

    /**
     * Builds one event from x,y pairs: pointer i gets id i and the i-th pair, pressure 1, and an
     * odd trailing value is dropped by the integer division. Callers shift the pointer index into
     * POINTER_DOWN and POINTER_UP actions themselves.
     */
    static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
        }
        // Arguments after the coordinates are meta state, button state, x and y precision 1,
        // device, edge flags, source and flags. Every event is stamped with time 0; the long-press
        // test moves time on through the main looper instead.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A new ARGB_8888 bitmap starts as transparent 0, so an unpainted pixel reads 0, which the
     * undo check relies on.
     */
    private Bitmap render() {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    @Test
    public void overlayIsDraggedPinchedAndRotated() {
        ImageEntity overlay = addOverlay();
        assertEquals(200f, overlay.getCenterX(), 0.01f);
        assertEquals(Color.MAGENTA, render().getPixel(200, 200));

        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 230));
        // A one-finger move of (+50, +30) already moves the centre from (200, 200) to (250, 230)
        // before the UP.
        assertEquals(250f, overlay.getCenterX(), 0.01f);
        assertEquals(230f, overlay.getCenterY(), 0.01f);

        // A second finger 100 px away, then spread to 200 px and turned a quarter turn.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 230, 350, 230));
        // Before: fingers (250, 230) and (350, 230), 100 px apart at angle 0. After: (300, 180)
        // and (300, 380), 200 px apart at atan2(200, 0) = π/2. So the scale is 200/100 = 2 and the
        // rotation π/2, checked in radians.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 180, 300, 380));
        assertEquals(2f, overlay.getScaleX(), 0.01f);
        assertEquals(Math.PI / 2, overlay.getRotation(), 0.01);
        // Pointer 1 lifts before the last UP, in the order a real two-finger gesture ends.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 180, 300, 380));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 300, 180));
        // The 100 px square now covers 200 px around its new centre.
        assertEquals(Color.MAGENTA, render().getPixel(Math.round(overlay.getCenterX()) + 90, Math.round(overlay.getCenterY())));
        // A drag is not a long press: the release callback (the editors' delete dialog) stays silent.
        assertFalse(touches.toString().contains("released"));
    }

    @Test
    public void stillLongPressThenReleaseReachesTheListener() {
        ImageEntity overlay = addOverlay();
        // (210, 190) is inside the overlay (150–250 each way) but off its centre.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 210, 190));
        // Runs the main looper past the long-press timeout, with 50 ms to spare, so any delayed
        // long-press action fires before the UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 210, 190));
        // Pins the exact count and order: two long-press calls, the first with a null object, then
        // one release.
        assertEquals("[long null, long " + overlay + ", released " + overlay + "]", touches.toString());

        // Editors remove the released object from its dialog.
        view.removeObject(overlay);
        // The overlay went in through addOverlay, yet removeObject must leave getStickersAndText
        // empty.
        assertTrue(view.getStickersAndText().isEmpty());
    }

    @Test
    public void savedTextDraftReachesListenerAndIsDrawn() {
        TalleTorView textView = new TalleTorView(activity);
        // 60 px blue text, so "Hello" is large enough to give many fully blue pixels near the
        // centre.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        textView.getPaint().setColor(Color.BLUE);
        TalleTorModel model = new TalleTorModel(400, 400, textView, activity.getResources());
        model.setText("Hello");
        // Stands in for an editor: a saved draft's sticker is added to the view. It is removed
        // right after saveDraft so the manager from getInstance stops calling into this test's
        // view.
        TalleTorManager.TalleTorListener editor = draft -> view.addSticker(draft.getSticker());
        TalleTorManager.getInstance().addListener(editor);
        TalleTorDraft draft = new TalleTorDraft();
        draft.setTalleTor(model);
        TalleTorManager.getInstance().saveDraft(draft);
        TalleTorManager.getInstance().removeListener(editor);

        // The listener ran during saveDraft, and getSticker handed back the model itself, now
        // first in the image list.
        assertSame(model, view.getImages().get(0));
        assertSame(model, TalleTorManager.getInstance().getCurrent());
        Bitmap b = render();
        int blue = 0;
        // Counts pixels exactly equal to opaque blue in the 200x80 box x 100–299, y 160–239;
        // anti-aliased edge pixels do not count, so more than 100 shows the text is really drawn
        // there.
        for (int x = 100; x < 300; x++) {
            for (int y = 160; y < 240; y++) {
                if (b.getPixel(x, y) == Color.BLUE) {
                    blue++;
                }
            }
        }
        assertTrue("text pixels: " + blue, blue > 100);
        // The text is hit on its box, so it can be picked up and moved like an overlay.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 220, 200));
        assertEquals(220f, model.getCenterX(), 0.01f);
    }

    @Test
    public void strokeUsesThePanelsToolAndColourAndUndoRedo() {
        ColorPicker.Listener noOp = new ColorPicker.Listener() {
            @Override
            public void onColorChanged(ColorPicker picker, int color) {
            }

            @Override
            public void onPickerClosed(ColorPicker picker) {
            }
        };
        // view::setDrawingObject is how the tool chosen in the panel reaches the view; the test
        // later reads it back as view.drawingTool.
        ColorPicker picker = new ColorPicker(activity, Color.RED, true, noOp, view::setDrawingObject, null);
        View panel = picker.createView();
        // The panel is added to the container by hand and then shown, as the editors do.
        colorRelative.addView(panel);
        picker.show();
        // A fresh picker (each tap on the brush button makes one) sees the open panel.
        assertTrue(new ColorPicker(activity, Color.RED, true, noOp, view::setDrawingObject, null).isOpen());

        // findViewWithTag compares tags with equals, so the boxed Color.BLUE tag matches the int
        // given here.
        panel.findViewWithTag(Color.BLUE).performClick();
        panel.findViewWithTag(DrawingTools.MARKER).performClick();
        // The chosen colour is stored under "color_1" in the default shared preferences; the
        // default 0 would fail the check if nothing were saved.
        assertEquals(Color.BLUE, PreferenceManager.getDefaultSharedPreferences(activity).getInt("color_1", 0));
        assertEquals(DrawingTools.MARKER, view.drawingTool);

        // Freehand on, then a horizontal stroke at y 200 from 50 to 350 through the checked pixel
        // (200, 200).
        view.setFreHandDrawMode(true);
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 350, 200));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 350, 200));
        int stroke = render().getPixel(200, 200);
        // getPixel gives unpremultiplied colour, so forcing alpha to full compares only RGB with
        // pure blue; the alpha is checked separately as above 150 of 255.
        assertEquals(Color.BLUE, stroke | 0xFF000000);
        assertTrue(Color.alpha(stroke) > 150);

        view.undo();
        // No background is set in this test, so with the stroke undone the pixel is transparent 0.
        assertEquals(0, render().getPixel(200, 200));
        view.redo();
        // Redo must restore exactly the same pixel value, alpha included.
        assertEquals(stroke, render().getPixel(200, 200));

        // The Done button must both close the picker and take the panel out of its container.
        panel.findViewById(R.id.draw_panel_done).performClick();
        assertFalse(picker.isOpen());
        assertNull(panel.getParent());
    }

    /**
     * Three points only: DOWN at the start, one MOVE at the midpoint, UP at the end.
     */
    private void swipe(float fromX, float fromY, float toX, float toY) {
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
    }

    @Test
    public void eraserClearsStrokesAndKeepsTheBackground() {
        // An opaque photo colour, so any stroke or erasure changes it and a pixel showing the
        // background can be compared exactly.
        int photo = 0xFFAFC8D7;
        Bitmap background = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        background.eraseColor(photo);
        view.setBitmap(background);
        view.setBrushSize(30);
        view.setFreHandDrawMode(true);
        view.drawingTool = DrawingTools.PEN;
        // A horizontal pen stroke along y 200; only a change from the photo colour is checked, not
        // the pen's colour.
        swipe(50, 200, 350, 200);
        assertNotEquals(photo, render().getPixel(200, 200));

        view.drawingTool = DrawingTools.ERASER;
        // A vertical eraser stroke along x 200, crossing the pen stroke at (200, 200).
        swipe(200, 50, 200, 350);
        Bitmap erased = render();
        // Where the strokes cross, the pen mark is gone and the photo shows again, so the eraser
        // removes strokes but not the background.
        assertEquals(photo, erased.getPixel(200, 200));
        // (200, 100) lies on the eraser's path but was never drawn on, and still shows the photo.
        assertEquals(photo, erased.getPixel(200, 100));
        // (100, 200) lies on the pen stroke away from the eraser, so the stroke there remains.
        assertNotEquals(photo, erased.getPixel(100, 200));
    }

    /** An image block over the rect, with its four side handles. */
    static RoundRectShape block(RectF rect) {
        RoundRectShape block = new RoundRectShape() {
        };
        block.bounds = rect;
        // The block's bitmap takes the rect's size, truncated to whole pixels.
        block.setBitmap(Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888));
        block.path = new Path();
        block.leftPoint = new ControlPoint();
        block.topPoint = new ControlPoint();
        block.rightPoint = new ControlPoint();
        block.bottomPoint = new ControlPoint();
        // The four ControlPoints exist before this call, and it comes last so the handles are
        // placed from the final bounds.
        block.updatePointsFromRect();
        return block;
    }

    @Test
    public void anImageGoesInBesideTextAndABlockResizesUntilADownMissesItsHandles() {
        TalleTorModel text = new TalleTorModel(400, 400, new TalleTorView(activity), activity.getResources());
        view.addSticker(text);
        RoundRectShape block = block(new RectF(50, 50, 150, 150));
        view.addSticker(block);
        ImageEntity image = new ImageEntity(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), activity.getResources());
        view.addSticker(image);
        // The list order differs from the order of adding: the image comes before the block added
        // ahead of it.
        assertEquals(Arrays.asList(text, image, block), view.getImages());
        assertEquals(1, view.getLayersCount());

        view.selectedSticker = block;
        // (150, 100) is the middle of the right side of the 50–150 block, where its right handle
        // sits.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 100));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 170, 100));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 170, 100));
        // The right edge follows the 20 px drag to exactly 170.
        assertEquals(170f, block.getBounds().right, 0.01f);
        // A drag that starts away from every handle no longer resizes.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 300));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 320, 300));
        // Had the DOWN at (300, 300) grabbed a handle, the move would have pushed the right edge
        // to 190.
        assertEquals(170f, block.getBounds().right, 0.01f);
    }

    @Test
    public void aWideBackgroundAfterATallOneIsLetterboxedAcrossTheWholeWidth() {
        view.setBitmap(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        // 200x400 in 400x400 at scale 1, centred across at 100–300; no render is needed for
        // getBackgroundDest.
        assertEquals(new Rect(100, 0, 300, 400), view.getBackgroundDest());
        view.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // The wide background must be placed by its own shape, 400 across and centred down at
        // 100–300, not keep the tall one's rect.
        assertEquals(new Rect(0, 100, 400, 300), view.getBackgroundDest());
    }

    @Test
    public void captureLeavesOutTheTouchGuides() {
        addOverlay();
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 200));
        Bitmap touching = render();
        // The flag is set and cleared around one render while the finger is still down, so it is
        // the only difference from the touching render.
        view.capturing = true;
        Bitmap captured = render();
        view.capturing = false;
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 200));
        Bitmap idle = render();
        // The guide ring around the finger shows while touching, but not in a capture.
        assertFalse(touching.sameAs(idle));
        assertTrue(captured.sameAs(idle));
    }
}
