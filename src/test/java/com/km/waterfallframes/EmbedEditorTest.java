/*
 * Exercises the embed frame editor. It opens a photo with two holes cut into it, each marked by a
 * "+" handle, then switches the hole shape, fills a hole from the gallery, adds a sticker and
 * text, and saves to the share screen. The open helper returns only once two crop regions and two
 * handles exist. centre maps a region from bitmap coordinates into view coordinates, and alphaAt
 * reads a freshly drawn pixel, so a clear pixel marks an empty hole. fill chains the handle tap,
 * CompositeGalleryScreen and the gallery's result back into the editor, and several tests build on
 * it.
 */
package com.km.waterfallframes;

import static com.km.waterfallframes.CategoryFlowTest.waitFor;
import static com.km.waterfallframes.SavedPictures.draw;
import static com.km.waterfallframes.SavedPictures.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import com.km.textartlibnew.AddTextActivity;
import com.km.textartlibnew.core.TalleTorModel;
import com.km.waterfallframes.view.EmbedStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.crop.model.RectBounds;
import app.view.shape.ImageEntity;
import server.ReplacementServer;

/** Issue 11: the embed frame editor, from the home screen's Embed frame button to the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmbedEditorTest {
    /**
     * The fill colour, looked for later in the drawn view and in the saved JPEG within a tolerance
     * of 30.
     */
    private static final int FILL = Color.rgb(40, 170, 60);
    private String base;

    @Before
    public void setUp() {
        // The returned base address is put in front of the sticker URL in
        // aStickerAndATextAreAddedOnTop.
        base = ReplacementServer.start();
        SavedPictures.install();
    }

    /**
     * The editor as MainActivity starts it, once the holes and their "+" are in place. Robolectric draws no frames,
     * so background work is held and the view drawn between looper turns, as a device draws while the shape renders.
     */
    static EmbedFrameEditingActivity open(Intent intent) throws Exception {
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        try {
            EmbedFrameEditingActivity editor = Robolectric.buildActivity(EmbedFrameEditingActivity.class, intent).setup().get();
            // Up to 20 rounds: draw, run only the tasks queued before this round, then idle the
            // looper. The loop stops as soon as two crop regions exist. Running tasks can queue
            // more, so the list is copied and cleared first; the new tasks wait for the next round
            // instead of changing the list being walked.
            for (int i = 0; i < 20 && editor.stickerView.getImagesCropper().size() < 2; i++) {
                draw(editor.stickerView);
                List<Runnable> now = new ArrayList<>(queued);
                queued.clear();
                now.forEach(Runnable::run);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, editor.stickerView.getImagesCropper().size());
            assertEquals(2, editor.stickerView.handles.size());
            return editor;
        } finally {
            // The override is removed in finally, so later AsyncTasks in the same test run on the
            // normal executor again.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    static EmbedFrameEditingActivity open(File photo) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), EmbedFrameEditingActivity.class).putExtra("imagePath", photo.getPath()));
    }

    /** Where region i's centre lies in the view. */
    static float[] centre(EmbedFrameEditingActivity editor, int i) {
        RectBounds point = EmbedFrameEditingActivity.cropRegionListObj.getPoints().get(i);
        Rect shown = editor.stickerView.imageRect;
        // scale is the shown width over the bitmap width. For example, a 1000 px bitmap shown 500
        // px wide gives 0.5, so a region at (400, 300) maps to imageRect.left + 200 and
        // imageRect.top + 150. The third value is getRight scaled in the same way, which callers
        // use as the region's extent around its centre.
        float scale = shown.width() / (float) editor.bitmap.getWidth();
        return new float[]{shown.left + point.getLeft() * scale, shown.top + point.getTop() * scale, point.getRight() * scale};
    }

    static int alphaAt(EmbedFrameEditingActivity editor, float x, float y) {
        // Each call draws the view again, so the alpha reflects the state after any change just
        // made.
        return Color.alpha(draw(editor.stickerView).getPixel((int) x, (int) y));
    }

    /** Taps region 0's "+" and hands back a plain green photo as CompositeGalleryScreen returns it. */
    static void fill(EmbedFrameEditingActivity editor) throws Exception {
        EmbedStickerView view = editor.stickerView;
        // A single DOWN event on handle 0's centre is enough to start the gallery for a result.
        SavedPictures.touch(view, MotionEvent.ACTION_DOWN, view.handles.get(0).bounds.centerX(), view.handles.get(0).bounds.centerY());
        ShadowActivity.IntentForResult toGallery = shadowOf(editor).getNextStartedActivityForResult();
        // Pins the request code and feature type the editor sends to the gallery.
        assertEquals(835, toGallery.requestCode);
        assertEquals("GALLERY", toGallery.intent.getStringExtra("extra_feature_type"));
        Bitmap green = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(FILL);
        CompositeGalleryScreen gallery = Robolectric.buildActivity(CompositeGalleryScreen.class, toGallery.intent).setup().get();
        gallery.finishWithPath(SavedPictures.png(green, "fill").getPath()); // what a tap on a photo does
        // The gallery's result is delivered through receiveResult with the intent the editor
        // started, so it reaches the editor as a real result would.
        shadowOf(editor).receiveResult(toGallery.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        // The picked photo loads on a worker thread; one image in the view means the hole is
        // filled.
        waitFor(() -> view.getImages().size() == 1);
    }

    @Test
    public void embedButtonOpensTheDownloadedPhotoWithSoftHolesAndTheirHandles() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onEmbedFrameClick(null);
        ShadowActivity.IntentForResult toCategories = shadowOf(home).getNextStartedActivityForResult();
        CategorySelectionScreen categories = CategoryFlowTest.openCategories(toCategories.intent);
        // Position 2 is Landscapes; its saved photo travels back through the home screen into the
        // editor.
        Intent chosen = CategoryFlowTest.saveAndReturn(categories, CategoryFlowTest.openCollection(categories, 2));
        shadowOf(home).receiveResult(toCategories.intent, Activity.RESULT_OK, chosen);
        Intent toEditor = shadowOf(home).getNextStartedActivity();
        assertEquals(chosen.getStringExtra("imagePath"), toEditor.getStringExtra("imagePath"));

        EmbedFrameEditingActivity editor = open(toEditor);
        Rect shown = editor.stickerView.imageRect;
        // A pixel just inside the photo's top-left corner stays opaque, while the holes are clear.
        assertEquals(255, alphaAt(editor, shown.left + 2, shown.top + 2));
        for (int i = 0; i < 2; i++) {
            float[] c = centre(editor, i);
            // The point lies half the extent right of and above the centre: inside the hole but
            // clear of the handle drawn at the centre.
            assertEquals(0, alphaAt(editor, c[0] + c[2] / 2, c[1] - c[2] / 2)); // beside the "+"
            // the "+" sits on its hole
            assertEquals(c[0], editor.stickerView.handles.get(i).bounds.centerX(), 2);
            assertEquals(c[1], editor.stickerView.handles.get(i).bounds.centerY(), 2);
        }
    }

    @Test
    public void eachShapeChoiceRendersTheHolesAgain() throws Exception {
        EmbedFrameEditingActivity editor = open(SavedPictures.photo("bg-waterfall-1"));
        float[] c = centre(editor, 0);
        float corner = c[2] * 0.95f; // inside the square, outside the circle and its fade
        // The default shape leaves that corner opaque. Choosing the rectangle clears it, and
        // choosing the circle again restores it; each change is re-rendered off the main thread,
        // hence the waits.
        assertEquals(255, alphaAt(editor, c[0] + corner, c[1] + corner));
        editor.onRectangleClick(null);
        waitFor(() -> alphaAt(editor, c[0] + corner, c[1] + corner) == 0);
        // Only the rectangle button reports selected after its click, and it loses that state when
        // the circle is chosen.
        assertTrue(editor.findViewById(R.id.imageViewrectangle).isSelected());
        editor.onCircleClick(null);
        waitFor(() -> alphaAt(editor, c[0] + corner, c[1] + corner) == 255);
        assertFalse(editor.findViewById(R.id.imageViewrectangle).isSelected());
    }

    @Test
    public void thePickedPhotoFillsTheTappedHoleAndDeletingItFreesTheHole() throws Exception {
        EmbedFrameEditingActivity editor = open(SavedPictures.photo("bg-waterfall-1"));
        fill(editor);
        float[] c = centre(editor, 0);
        // The hole's centre now shows the green fill. Handle 0 is marked selected and handle 1 is
        // not.
        assertTrue(near(FILL, draw(editor.stickerView).getPixel((int) c[0], (int) c[1]), 30));
        assertTrue(editor.stickerView.handles.get(0).selected);
        assertFalse(editor.stickerView.handles.get(1).selected);

        // A long press on the filled photo opens a dialog whose first item deletes. Afterwards the
        // view holds no images and handle 0 is unselected, so the hole can be filled again.
        SavedPictures.longPress(editor.stickerView, c[0], c[1]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(editor.stickerView.getImages().isEmpty());
        assertFalse(editor.stickerView.handles.get(0).selected);
    }

    @Test
    public void aStickerAndATextAreAddedOnTop() throws Exception {
        EmbedFrameEditingActivity editor = open(SavedPictures.photo("bg-waterfall-1"));
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(base + "/cdn3.stickers.example/stickers/v1/stars/star-gold.png"));
        // Request code 215 with a StickerpathList extra is the shape in which the sticker picker's
        // result reaches the editor; here it is fed directly.
        editor.onActivityResult(215, Activity.RESULT_OK, new Intent().putExtra("StickerpathList", picked));
        waitFor(() -> editor.stickerView.getStickersAndText().size() == 1);
        assertTrue(editor.stickerView.getStickersAndText().get(0) instanceof ImageEntity);

        editor.findViewById(R.id.ll_font_tool).performClick();
        Intent toText = shadowOf(editor).getNextStartedActivity();
        AddTextActivity text = Robolectric.buildActivity(AddTextActivity.class, toText).setup().get();
        // Done on the text screen hands its model back to the editor, where it lands in getImages
        // rather than among the stickers.
        text.onClickDone(null);
        assertTrue(editor.stickerView.getImages().get(0) instanceof TalleTorModel);
    }

    @Test
    public void saveWritesTheFramedPhotoAndOpensTheShareScreen() throws Exception {
        EmbedFrameEditingActivity editor = open(SavedPictures.photo("bg-waterfall-1"));
        fill(editor);
        float[] c = centre(editor, 0);
        editor.findViewById(R.id.ll_save_tool).performClick();
        // Saving finishes asynchronously; the editor finishes once it has started the share
        // screen.
        waitFor(editor::isFinishing);
        Intent toShare = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        File saved = new File(toShare.getStringExtra("imageUrl"));
        // SavedPictures.files must map the share intent's data URI to the same file named in
        // imageUrl.
        assertEquals(saved, SavedPictures.files.get(toShare.getData()));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The same view-space point at hole 0's centre is sampled in the JPEG and must still show
        // the fill.
        assertTrue(near(FILL, jpeg.getPixel((int) c[0], (int) c[1]), 30));
    }

    @Test
    public void saveWithNoPhotoInAHoleOnlyAsksForOne() throws Exception {
        EmbedFrameEditingActivity editor = open(SavedPictures.photo("bg-waterfall-1"));
        editor.findViewById(R.id.ll_save_tool).performClick();
        // With both holes empty, save only shows add_photo_msg and starts nothing.
        assertEquals(editor.getString(R.string.add_photo_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
