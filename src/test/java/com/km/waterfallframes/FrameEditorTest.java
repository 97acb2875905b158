/*
 * Covers the frame editor, from the home screen's Frame button through the AI cut and the
 * collection picker to the share screen. It also covers the canvas tools: stickers, portrait and
 * landscape text, freehand drawing with undo, long-press delete, and saving. open builds the
 * editor and waits until the background bitmap is set and exactly the expected number of stickers
 * is present: one when a trimmedPath extra is given, none otherwise. cutOut writes a solid
 * SUBJECT-coloured PNG, and the assertions look for that colour on the canvas and in the saved
 * JPEG. The share tests go on to share, go home and delete the saved file or a video.
 */
package com.km.waterfallframes;

import static com.km.waterfallframes.CategoryFlowTest.waitFor;
import static com.km.waterfallframes.SavedPictures.draw;
import static com.km.waterfallframes.SavedPictures.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.km.aicut.AICutScreen;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlibnew.AddTextActivity;
import com.km.textartlibnew.AddTextLandscapeActivity;
import com.km.textartlibnew.core.TalleTorModel;
import com.km.waterfallframes.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.image.ImageEntityHolder;
import app.imaging.ImageUtils;
import app.view.shape.ImageEntity;
import server.ReplacementServer;

/** Issue 10: the Frame editor, from the home screen's Frame button to the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorTest {
    /**
     * The subject colour: assertions look for pixels near it where the cut-out should appear.
     */
    private static final int SUBJECT = Color.rgb(200, 30, 30);
    private String base;

    @Before
    public void setUp() {
        base = ReplacementServer.start();
        SavedPictures.install();
        // Cleared so an entity placed by an earlier test cannot leak into this editor.
        ImageEntityHolder.getInstance().setEntity(null);
    }

    /** The editor as CompositeGalleryScreen starts it, once the background (and the cut-out) are on the canvas. */
    static FrameEditingActivity open(Intent intent) throws Exception {
        FrameEditingActivity editor = Robolectric.buildActivity(FrameEditingActivity.class, intent).setup().get();
        boolean cut = intent.getStringExtra("trimmedPath") != null;
        // The count must match exactly, so a cut-out that appears without trimmedPath, or is
        // missing with one, makes the wait time out.
        waitFor(() -> editor.stickerView.getBitmap() != null && editor.stickerView.getStickersAndText().size() == (cut ? 1 : 0));
        return editor;
    }

    static FrameEditingActivity open(File photo, File cut) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), FrameEditingActivity.class)
                .putExtra("imagePath", photo.getPath()).putExtra("trimmedPath", cut == null ? null : cut.getPath()));
    }

    /** A cut-out file as AICutScreen saves it. */
    static File cutOut() throws Exception {
        Bitmap person = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        person.eraseColor(SUBJECT);
        return SavedPictures.png(person, "cut");
    }

    @Test
    public void frameButtonLeadsThroughTheCutAndTheCategoriesToTheCutOutOnTheChosenPhoto() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onFrameClick(null);
        Intent toGallery = shadowOf(home).getNextStartedActivity();
        assertEquals("AI_CUT", toGallery.getStringExtra("extra_feature_type"));
        CompositeGalleryScreen gallery = Robolectric.buildActivity(CompositeGalleryScreen.class, toGallery).setup().get();
        // A light-blue 400x300 picture with a SUBJECT square clipped to x 130..270 and y 80..220,
        // a 140x140 block centred at (200, 150), gives the cut one distinct block in the middle.
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(150, 200, 240));
        Canvas subject = new Canvas(picked);
        subject.clipRect(130, 80, 270, 220);
        subject.drawColor(SUBJECT);
        gallery.finishWithPath(SavedPictures.png(picked, "picked").getPath()); // what a tap on a photo does
        // For AI_CUT, picking a photo does not return; the gallery starts the cut screen for a
        // result.
        ShadowActivity.IntentForResult toCut = shadowOf(gallery).getNextStartedActivityForResult();
        AICutScreen cut = Robolectric.buildActivity(AICutScreen.class, toCut.intent).setup().get();
        // The cut screen works asynchronously and finishes once its result is set.
        waitFor(cut::isFinishing);
        Intent cutResult = shadowOf(cut).getResultIntent();
        shadowOf(gallery).receiveResult(toCut.intent, Activity.RESULT_OK, cutResult);
        // With the cut's result in hand, the gallery opens the category screen next.
        ShadowActivity.IntentForResult toCategories = shadowOf(gallery).getNextStartedActivityForResult();
        CategorySelectionScreen categories = CategoryFlowTest.openCategories(toCategories.intent);
        // Position 1 is Forests; its saved photo returns to the gallery as imagePath.
        Intent chosen = CategoryFlowTest.saveAndReturn(categories, CategoryFlowTest.openCollection(categories, 1));
        shadowOf(gallery).receiveResult(toCategories.intent, Activity.RESULT_OK, chosen);

        Intent toEditor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FrameEditingActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(chosen.getStringExtra("imagePath"), toEditor.getStringExtra("imagePath"));
        // The editor receives the collection photo as imagePath and the cut's "path" as
        // trimmedPath.
        assertEquals(cutResult.getStringExtra("path"), toEditor.getStringExtra("trimmedPath"));
        FrameEditingActivity editor = open(toEditor);
        Bitmap canvas = draw(editor.stickerView);
        RectF placed = ((ImageEntity) editor.stickerView.getStickersAndText().get(0)).getBounds();
        // The centre of the placed cut-out shows SUBJECT, and the photo's top-left area is fully
        // opaque.
        assertTrue(near(SUBJECT, canvas.getPixel((int) placed.centerX(), (int) placed.centerY()), 30));
        Rect photo = editor.stickerView.getBackgroundDest();
        assertEquals(255, Color.alpha(canvas.getPixel(photo.left + 5, photo.top + 5)));
    }

    @Test
    public void stickersPickedForRequest215AppearInTheMiddleOfTheCanvas() throws Exception {
        FrameEditingActivity editor = open(SavedPictures.photo("bg-forest-1"), null);
        editor.findViewById(R.id.ll_sticker_tool).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(editor).getNextStartedActivityForResult();
        // The sticker tool must start the sticker picker with request code 215, the code the
        // result is matched on.
        assertEquals(215, toPicker.requestCode);
        assertEquals(StickerCategoryActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(base + "/cdn3.stickers.example/stickers/v1/hearts/heart-red.png"));
        shadowOf(editor).receiveResult(toPicker.intent, Activity.RESULT_OK, new Intent().putExtra("StickerpathList", picked));
        waitFor(() -> editor.stickerView.getStickersAndText().size() == 1);
        ImageEntity sticker = (ImageEntity) editor.stickerView.getStickersAndText().get(0);
        // The sticker must be centred in the view, within a pixel.
        assertEquals(editor.stickerView.getWidth() / 2f, sticker.getCenterX(), 1);
        assertEquals(editor.stickerView.getHeight() / 2f, sticker.getCenterY(), 1);
    }

    @Test
    public void textFromThePortraitTextScreenAppearsOnTheCanvas() throws Exception {
        FrameEditingActivity editor = open(SavedPictures.photo("bg-forest-1"), null);
        editor.findViewById(R.id.ll_font_tool).performClick();
        Intent toText = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddTextActivity.class.getName(), toText.getComponent().getClassName());
        // The text screen gets the editor's snapshot through the static cachedBitmap, at the
        // editor view's width.
        assertEquals(editor.stickerView.getWidth(), AddTextActivity.cachedBitmap.getWidth());
        AddTextActivity text = Robolectric.buildActivity(AddTextActivity.class, toText).setup().get();
        // The text screen shows the snapshot fitted into its view; the text is dragged over the picture's centre there.
        View shown = text.stickerView;
        Bitmap snapshot = AddTextActivity.cachedBitmap;
        // fit scales the snapshot to fit inside the text view, centred. For example, a 1080x1500
        // snapshot in a 540x900 view gives min(0.5, 0.6) = 0.5, leaving (900 - 750) / 2 = 75 px
        // above and below. The targets map the photo's centre into that frame.
        float fit = Math.min(shown.getWidth() / (float) snapshot.getWidth(), shown.getHeight() / (float) snapshot.getHeight());
        Rect photo = editor.stickerView.getBackgroundDest();
        float targetX = (shown.getWidth() - snapshot.getWidth() * fit) / 2 + photo.exactCenterX() * fit;
        float targetY = (shown.getHeight() - snapshot.getHeight() * fit) / 2 + photo.exactCenterY() * fit;
        TalleTorModel model = text.talleTor;
        float shownScale = model.getScaleX();
        // A DOWN at the model's current centre, then a MOVE to the target, drags the text; the
        // events go straight to onTouchEvent.
        shown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, model.getCenterX(), model.getCenterY(), 0));
        shown.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, targetX, targetY, 0));
        text.onClickDone(null);
        assertTrue(text.isFinishing());
        assertEquals(1, editor.stickerView.getImages().size());
        // The same model object now lives in the editor's coordinates: its centre is back on the
        // photo's centre within 3 px, and its scale is divided by fit, so a shown scale of 1.0 at
        // fit 0.5 becomes 2.0.
        assertSame(model, editor.stickerView.getImages().get(0));
        assertEquals(photo.exactCenterX(), model.getCenterX(), 3);
        assertEquals(photo.exactCenterY(), model.getCenterY(), 3);
        assertEquals(shownScale / fit, model.getScaleX(), 0.01f);
    }

    @Test
    @Config(qualifiers = "land")
    public void onALandscapeScreenTheLandscapeTextScreenGetsTheSnapshot() throws Exception {
        // With the land qualifier, the text tool picks the landscape screen, which gets the
        // snapshot through sourceBitmap.
        FrameEditingActivity editor = open(SavedPictures.photo("desert-dune"), null);
        editor.findViewById(R.id.ll_font_tool).performClick();
        assertEquals(AddTextLandscapeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(editor.stickerView.getWidth(), AddTextLandscapeActivity.sourceBitmap.getWidth());
    }

    @Test
    public void aStrokeDrawsInThePanelsColourAndUndoTakesItBack() throws Exception {
        FrameEditingActivity editor = open(SavedPictures.photo("bg-forest-1"), null);
        StickerView canvas = editor.stickerView;
        editor.findViewById(R.id.ll_draw_tool).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layouttopBarFreeHand).getVisibility());
        ViewGroup colors = editor.findViewById(R.id.draw_panel_colors);
        for (int i = 0; i < colors.getChildCount(); i++) {
            // Swatches are found by a tag equal to Color.RED, not by position, so reordering the
            // panel does not break the test.
            if (colors.getChildAt(i).getTag().equals(Color.RED)) {
                colors.getChildAt(i).performClick();
            }
        }
        int y = canvas.getHeight() / 2;
        // Baseline pixel, compared exactly after the undo.
        int before = draw(canvas).getPixel(canvas.getWidth() / 2, y);
        // A horizontal stroke runs from 40 px inside the left edge, through the centre, to 40 px
        // short of the right edge.
        SavedPictures.stroke(canvas, 40, y, canvas.getWidth() / 2f, y, canvas.getWidth() - 40, y);
        assertTrue(near(Color.RED, draw(canvas).getPixel(canvas.getWidth() / 2, y), 30));
        editor.findViewById(R.id.imageViewUndoClick).performClick();
        assertEquals(before, draw(canvas).getPixel(canvas.getWidth() / 2, y));
    }

    @Test
    public void longPressOnTheCutOutAndDeleteRemovesIt() throws Exception {
        FrameEditingActivity editor = open(SavedPictures.photo("bg-forest-1"), cutOut());
        RectF placed = ((ImageEntity) editor.stickerView.getStickersAndText().get(0)).getBounds();
        // A long press on the cut-out's centre opens a dialog titled title_choose_option, whose
        // first item deletes.
        SavedPictures.longPress(editor.stickerView, placed.centerX(), placed.centerY());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.title_choose_option), shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0);
        assertTrue(editor.stickerView.getStickersAndText().isEmpty());
    }

    @Test
    public void saveWritesTheCanvasAsJpegAndTheShareScreenSharesGoesHomeAndDeletesIt() throws Exception {
        FrameEditingActivity editor = open(SavedPictures.photo("bg-forest-1"), cutOut());
        // The canvas is drawn before saving, so the JPEG can be compared with it.
        Bitmap canvas = draw(editor.stickerView);
        editor.findViewById(R.id.ll_save_tool).performClick();
        waitFor(editor::isFinishing);
        Intent toShare = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        File saved = new File(toShare.getStringExtra("imageUrl"));
        assertEquals(saved, SavedPictures.files.get(toShare.getData()));
        // The file lands in ImageUtils.getSaveDirectory.
        assertEquals(ImageUtils.getSaveDirectory(editor), saved.getParentFile());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The JPEG must have the canvas's exact size. Two sample points, the cut-out's centre and
        // a point 20 px inside the photo's corner, must match within 30 to allow for compression.
        assertEquals(canvas.getWidth(), jpeg.getWidth());
        assertEquals(canvas.getHeight(), jpeg.getHeight());
        RectF placed = ((ImageEntity) editor.stickerView.getStickersAndText().get(0)).getBounds();
        Rect photo = editor.stickerView.getBackgroundDest();
        for (int[] p : new int[][]{{(int) placed.centerX(), (int) placed.centerY()}, {photo.left + 20, photo.top + 20}}) {
            assertTrue(near(canvas.getPixel(p[0], p[1]), jpeg.getPixel(p[0], p[1]), 30));
        }

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        share.onShareClick(null);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(toShare.getData(), sent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(share).clickMenuItem(R.id.action_app_home);
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with exactly NEW_TASK and CLEAR_TASK, and the share screen finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(share.isFinishing());
        // Delete stays reachable from the menu; confirming the dialog and idling removes the file
        // and shows delete_confirmation.
        shadowOf(share).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertEquals(share.getString(R.string.delete_confirmation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoOpenedByPathAloneIsSharedAsVideoAndDeleted() throws Exception {
        Map<?, ?> fileProviderRoots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        fileProviderRoots.clear(); // FileProvider keeps the folders of the test that shared first
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "clip.mp4");
        assertTrue(video.createNewFile());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("videoUrl", video.getPath())).setup().get();
        share.onShareClick(null);
        // Cleared again after sharing, so the folders registered by this test do not carry into
        // later ones.
        fileProviderRoots.clear();
        assertEquals("video/*", shadowOf(share).getNextStartedActivity().getType());
        shadowOf(share).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        // Confirming delete removes the video and finishes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void saveWithNothingAddedOnlyAsksForAPhoto() throws Exception {
        FrameEditingActivity editor = open(SavedPictures.photo("bg-forest-1"), null);
        editor.findViewById(R.id.ll_save_tool).performClick();
        // With nothing added to the photo, save only shows add_photo_msg and starts nothing.
        assertEquals(editor.getString(R.string.add_photo_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
