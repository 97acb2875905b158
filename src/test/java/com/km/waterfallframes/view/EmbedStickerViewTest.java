/*
 * Robolectric tests that drive EmbedStickerView on a 400x400 canvas with synthetic touches and
 * pixel reads. setUp publishes two regions through the static
 * EmbedFrameEditingActivity.cropRegionListObj before the view is created, then lays the view out
 * and attaches a listener that records handle taps into calls. It then gives the view an opaque
 * red frame, draws once, and only after that adds the cropped shape for the regions. Each test
 * sends MotionEvents built by StickerViewTest.event and checks the result through render,
 * getImageRect, the image list or imageRect. JUnit makes a new instance per test, so calls starts
 * empty each time.
 */
package com.km.waterfallframes.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.km.waterfallframes.EmbedFrameEditingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.view.shape.MultiTouchHandler;
import app.crop.model.CropRegions;
import app.crop.model.RectBounds;
import app.view.shape.ImageEntity;
import app.view.shape.RoundRectShape;

/** The embed editor's canvas: holes over the frame's regions, each with a "+" handle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmbedStickerViewTest {

    private EmbedStickerView view;
    /**
     * Handle taps in arrival order, each as "handle <state>"; the other callbacks write nothing
     * here.
     */
    private final List<String> calls = new ArrayList<>();

    private static RectBounds centre(float x, float y) {
        RectBounds b = new RectBounds();
        b.setLeft(x);
        b.setTop(y);
        return b;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropRegions regions = new CropRegions();
        regions.setWidth(400);
        regions.setHeight(400);
        // Each point is the centre of the matching rect below: (40+160)/2 = 100 and (140+260)/2 =
        // 200 for the first, 300 and 200 for the second.
        regions.setPoints(Arrays.asList(centre(100, 200), centre(300, 200)));
        // Two 120x120 regions, 40–160 and 240–360 across, both 140–260 down, inside the 400x400
        // size set above.
        regions.setRects(Arrays.asList(new Rect(40, 140, 160, 260), new Rect(240, 140, 360, 260)));
        // The field is static, so it outlives a test; each setUp overwrites it before building a
        // new view.
        EmbedFrameEditingActivity.cropRegionListObj = regions;

        view = new EmbedStickerView(activity);
        // Gives the view the same 400x400 size as the bitmaps render draws into.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // Only handle taps are recorded; pressed and released callbacks are left empty so they
        // never show up in calls.
        view.setOnLongClickListener(new EmbedStickerView.StickerListener() {
            @Override
            public void onStickerPressed(Object sticker, MultiTouchHandler.TouchPoint tracker) {
            }

            @Override
            public void onHandleTapped(int editIndex, int state) {
                calls.add("handle " + state);
            }

            @Override
            public void onStickerReleased(Object sticker, MultiTouchHandler.TouchPoint tracker) {
            }
        });
        Bitmap frame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        view.setBitmap(frame);
        // This first draw happens with the frame set but before any region image exists; its
        // bitmap is discarded.
        render();
        // The soft-edged shape each region is cut with: opaque where the hole goes.
        Bitmap shape = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        shape.eraseColor(Color.BLACK);
        // One 120x60 shape serves both regions; the rotation test expects region 0's rect to take
        // the shape's 120x60 size, not the region's 120x120.
        view.addCroppedImages(shape, regions);
    }

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so any pixel the view leaves unpainted
     * reads alpha 0.
     */
    private Bitmap render() {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }


    @Test
    public void cutsAHolePerRegionAndReportsHandleTaps() {
        Bitmap b = render();
        // Beside a handle, inside each hole, the frame is cut away; outside the holes it stays.
        assertEquals(0, Color.alpha(b.getPixel(150, 200)));
        assertEquals(0, Color.alpha(b.getPixel(350, 200)));
        // (200, 100) lies above and between both holes, so the red frame is drawn there untouched.
        assertEquals(Color.RED, b.getPixel(200, 100));

        // The tap lands on region 1's centre (300, 200); the expected state is 2, and the region
        // index is not recorded.
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_DOWN, 300, 200));
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_UP, 300, 200));
        assertEquals(Arrays.asList("handle 2"), calls);

        // A locked handle no longer answers.
        view.lockHandle(1);
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_DOWN, 300, 200));
        assertEquals(1, calls.size());
    }

    @Test
    public void regionRectFollowsATwoFingerRotationInRadians() {
        RectF before = view.getImageRect(0);
        // Before any gesture the rect has the shape's 120x60 size, within half a pixel.
        assertEquals(120f, before.width(), 0.5f);
        assertEquals(60f, before.height(), 0.5f);
        // Fingers on the first hole, off its handle, turned a quarter turn.
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_DOWN, 150, 200));
        // The second pointer's index is shifted into the action; fingers at (150, 200) and (50,
        // 200) are 100 px apart on a horizontal line, midpoint (100, 200).
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 50, 200));
        // Fingers move to (100, 250) and (100, 150): still 100 px apart and still centred on (100,
        // 200), but vertical, so a quarter turn with no scaling or shift. The 120x60 rect's bounds
        // become 60x120 only if that turn is applied as π/2 radians.
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_MOVE, 100, 250, 100, 150));
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 250, 100, 150));
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_UP, 100, 250));
        RectF after = view.getImageRect(0);
        assertEquals(60f, after.width(), 1f);
        assertEquals(120f, after.height(), 1f);
        // The centre did not move, so the turned rect still contains (100, 200).
        assertTrue(after.contains(100, 200));
    }

    @Test
    public void aShapeResizesBesideAPhotoUntilADownMissesItsHandles() {
        // A photo goes in first, so the shape is not the only sticker when it is selected.
        view.addSticker(new ImageEntity(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), null));
        // Shape over 50–150 by 290–390; the middle of its right side is (150, 340), (290+390)/2 =
        // 340.
        RoundRectShape shape = StickerViewTest.block(new RectF(50, 290, 150, 390));
        view.addSticker(shape);
        // Selection is set on the field directly, so the first DOWN lands on an already selected
        // shape's right handle.
        view.selectedSticker = shape;
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_DOWN, 150, 340));
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_MOVE, 170, 340));
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_UP, 170, 340));
        // Dragging the right handle 20 px from 150 moves the right edge to exactly 170.
        assertEquals(170f, shape.getBounds().right, 0.01f);
        // A drag that starts away from every handle no longer resizes.
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_DOWN, 300, 380));
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_MOVE, 320, 380));
        // Had the DOWN at (300, 380) grabbed a handle, the 20 px move would have pushed the right
        // edge to 190.
        assertEquals(170f, shape.getBounds().right, 0.01f);
    }

    @Test
    public void aDraggedOverlayStaysOnlyInTheOverlays() {
        ImageEntity overlay = new ImageEntity(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), null);
        // A 60x60 overlay over 170–230 by 290–350, centre (200, 320), where the DOWN below lands.
        overlay.applyFrame(null, new RectF(170, 290, 230, 350), true);
        view.addOverlay(overlay);
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_DOWN, 200, 320));
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_MOVE, 210, 330));
        view.onTouchEvent(StickerViewTest.event(MotionEvent.ACTION_UP, 210, 330));
        // The 10 px move shifts the centre from 200 to 210.
        assertEquals(210f, overlay.getCenterX(), 0.01f);
        // The drag must not also put the overlay into the image list.
        assertTrue(view.getImages().isEmpty());
    }

    @Test
    public void aWideFrameAfterATallOneFillsTheWidth() {
        // A 200x400 frame in the 400x400 view: scale min(400/200, 400/400) = 1, so 200x400 centred
        // across at 100–300.
        view.setBitmap(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        render();
        assertEquals(new Rect(100, 0, 300, 400), view.imageRect);
        // The wide 400x200 frame must get its own rect, 400 across and centred down at 100–300,
        // not keep the tall frame's; each check comes after a render.
        view.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        render();
        assertEquals(new Rect(0, 100, 400, 300), view.imageRect);
    }
}
