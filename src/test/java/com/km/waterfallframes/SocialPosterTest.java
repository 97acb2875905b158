/*
 * End-to-end tests of the social poster path: from the home screen to a category download, into
 * the cropper with a poster aspect, then through the editor's photo, cut-out, drawing and save
 * tools to the share screen. The cropper and the editor pass the bitmap through the static
 * CropFragment.croppedBitmap, so helpers set or read that field directly. SavedPictures.install
 * supplies the MediaStore that the save step writes to. Loading and cropping finish
 * asynchronously, so the tests poll with CategoryFlowTest.waitFor rather than asserting right
 * after a click.
 */
package com.km.waterfallframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.waterfallframes.cropperlibrary.CropResultActivity;
import com.km.waterfallframes.cropperlibrary.CropperLibMainActivity;
import com.km.waterfallframes.cropperlibrary.cropper.CropImageView;
import com.km.waterfallframes.gallerywithflicker.CategoryImageViewerScreen;
import com.km.waterfallframes.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.common.draw.brush.Brush;
import app.crop.ui.CropFragment;
import app.imaging.FolderPaths;
import app.view.shape.ImageEntity;
import server.ReplacementServer;

/** Social poster: home, categories, cropper, poster editor and share, as the app chains them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialPosterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The field is static, so without this reset a bitmap from an earlier test would carry
        // into the next one.
        CropFragment.croppedBitmap = null;
        SavedPictures.install();
    }

    @Test
    public void homeFlowCropsTheDownloadedPhotoToAFacebookCoverAndOpensThePosterEditor() throws Exception {
        ReplacementServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSocialPosterClick(null);
        ShadowActivity.IntentForResult toCategories = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity starts the category screen with request 555. The saved photo then comes
        // back as that request's result.
        assertEquals(555, toCategories.requestCode);
        CategorySelectionScreen categories = CategoryFlowTest.openCategories(toCategories.intent);
        CategoryImageViewerScreen viewer = CategoryFlowTest.openCollection(categories, 0);
        shadowOf(main).receiveResult(toCategories.intent, Activity.RESULT_OK, CategoryFlowTest.saveAndReturn(categories, viewer));

        ShadowActivity.IntentForResult toCropper = shadowOf(main).getNextStartedActivityForResult();
        // That result starts the cropper at once with request 666, using the downloaded file's uri
        // as data.
        assertEquals(666, toCropper.requestCode);
        assertEquals(Uri.fromFile(new File(viewer.imagePath)), toCropper.intent.getData());
        CropperLibMainActivity cropper = Robolectric.buildActivity(CropperLibMainActivity.class, toCropper.intent).setup().get();
        CropImageView cropView = cropper.cropFragment.cropView;
        // With a poster size given, the aspect is fixed to 828:315, the iv_fb_ratio preset shows
        // as selected and the free ratio row is hidden.
        assertEquals(new Pair<>(828, 315), cropView.getAspectRatio());
        assertTrue(cropView.isFixAspectRatio());
        assertTrue(cropper.findViewById(R.id.iv_fb_ratio).isSelected());
        assertEquals(View.GONE, cropper.findViewById(R.id.layout_ratio).getVisibility());

        Bitmap crop = cropDone(cropper);
        // 828/315 is about 2.63. The crop is in whole pixels, so it must match within 0.05.
        assertEquals(828f / 315, (float) crop.getWidth() / crop.getHeight(), 0.05f);
        Bitmap photo;
        try (FileInputStream in = new FileInputStream(viewer.imagePath)) {
            photo = BitmapFactory.decodeStream(in);
        }
        // The crop's centre pixel must match the photo's centre within 8 per channel, showing the
        // crop window is centred.
        assertNear(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2), crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2));
        assertTrue(cropper.isFinishing());
        Intent sizes = shadowOf(cropper).getResultIntent();
        // The result carries the poster size, not the crop's pixel size.
        assertEquals(828, sizes.getIntExtra("width", 0));
        assertEquals(315, sizes.getIntExtra("height", 0));

        // Passing that result back makes MainActivity open the editor. The editor takes the very
        // bitmap the crop left in CropFragment.croppedBitmap, not a copy.
        shadowOf(main).receiveResult(toCropper.intent, Activity.RESULT_OK, sizes);
        Intent toPoster = shadowOf(main).getNextStartedActivity();
        assertEquals(SocialPosterEditingActivity.class.getName(), toPoster.getComponent().getClassName());
        SocialPosterEditingActivity poster = openPoster(toPoster);
        assertSame(crop, poster.stickerView.getBitmap());
    }

    @Test
    public void presetsAndTextRatiosSetTheCropWindowAspect() throws Exception {
        CropperLibMainActivity cropper = openCropper(posterCropIntent());
        CropImageView cropView = cropper.cropFragment.cropView;
        // The iv_twitter_ratio preset sets 1500:500, a ratio of exactly 3, and moves the selection
        // off iv_fb_ratio.
        cropper.findViewById(R.id.iv_twitter_ratio).performClick();
        assertEquals(new Pair<>(1500, 500), cropView.getAspectRatio());
        assertTrue(cropper.findViewById(R.id.iv_twitter_ratio).isSelected());
        assertFalse(cropper.findViewById(R.id.iv_fb_ratio).isSelected());
        Bitmap crop = cropDone(cropper);
        assertEquals(3f, (float) crop.getWidth() / crop.getHeight(), 0.05f);
        // The iv_whatsapp_ratio preset gives a square, and on the 160x120 photo the largest one is
        // 120x120. The result still reports a width of 512.
        cropper.findViewById(R.id.iv_whatsapp_ratio).performClick();
        crop = cropDone(cropper);
        assertEquals(120, crop.getWidth());
        assertEquals(120, crop.getHeight());
        assertEquals(512, shadowOf(cropper).getResultIntent().getIntExtra("width", 0));

        // Without a poster size the ratio row shows and its texts set the aspect.
        CropperLibMainActivity free = openCropper(new Intent(context, CropperLibMainActivity.class).setData(quadrants()));
        assertEquals(View.VISIBLE, free.findViewById(R.id.layout_ratio).getVisibility());
        // 9:16 is 0.5625, and the crop must keep it within 0.05.
        free.findViewById(R.id.textview_ninebysixtin).performClick();
        assertEquals(new Pair<>(9, 16), free.cropFragment.cropView.getAspectRatio());
        crop = cropDone(free);
        assertEquals(9f / 16, (float) crop.getWidth() / crop.getHeight(), 0.05f);
        // the preset clicked at start no longer counts
        assertFalse(free.findViewById(R.id.iv_fb_ratio).isSelected());
        // A text ratio sends no width extra, so the result carries no poster size.
        assertFalse(shadowOf(free).getResultIntent().hasExtra("width"));
        // Free size unfixes the aspect, and the crop then covers the whole 160x120 photo.
        free.findViewById(R.id.textview_free_size).performClick();
        assertFalse(free.cropFragment.cropView.isFixAspectRatio());
        crop = cropDone(free);
        assertEquals(160, crop.getWidth());
        assertEquals(120, crop.getHeight());
    }

    @Test
    public void rotateFlipAndOvalChangeTheCrop() throws Exception {
        CropperLibMainActivity cropper = openCropper(posterCropIntent());
        // The default crop spans the photo's full 160 width, so its top-left pixel lies in the red
        // quarter.
        Bitmap crop = cropDone(cropper);
        assertEquals(160, crop.getWidth());
        assertEquals(Color.RED, crop.getPixel(2, 2));
        // After rotating, the image is 120 wide, so the 828:315 crop is 120 wide and its top-left
        // now shows green.
        cropper.onClickRotate(null);
        crop = cropDone(cropper);
        assertEquals(120, crop.getWidth());
        assertEquals(828f / 315, (float) crop.getWidth() / crop.getHeight(), 0.05f);
        assertEquals(Color.GREEN, crop.getPixel(2, 2));
        // Flips act on the rotated image. The horizontal flip brings yellow to the corner, and the
        // vertical flip after it brings blue.
        cropper.onClickHorizontalFlip(null);
        assertEquals(Color.YELLOW, cropDone(cropper).getPixel(2, 2));
        cropper.onClickVerticalFlip(null);
        assertEquals(Color.BLUE, cropDone(cropper).getPixel(2, 2));

        // Turning the rect extra off and the oval extra on opens the cropper with an oval window.
        Intent oval = posterCropIntent().putExtra("extra_cropper_rect", false).putExtra("extra_cropper_oval", true);
        CropperLibMainActivity ovalCropper = openCropper(oval);
        assertEquals(CropImageView.CropShape.OVAL, ovalCropper.cropFragment.cropView.getCropShape());
        crop = cropDone(ovalCropper);
        // Outside the oval the corner is transparent. A point a quarter of the way in lies inside
        // it, and that point is red.
        assertEquals(0, Color.alpha(crop.getPixel(0, 0)));
        assertEquals(Color.RED, crop.getPixel(crop.getWidth() / 4, crop.getHeight() / 4));
        // a crop screen's result (request 203) brings the cropped photo as a uri
        ovalCropper.cropFragment.onActivityResult(203, Activity.RESULT_OK, new Intent().setData(quadrants()));
        // That result is also cut to the oval. Its corner is transparent, and (40, 30), the centre
        // of the red quarter, is red.
        assertEquals(0, Color.alpha(CropFragment.croppedBitmap.getPixel(0, 0)));
        assertEquals(Color.RED, CropFragment.croppedBitmap.getPixel(40, 30));
        // Switching back to a rectangle fills the corner again, so it is red.
        ovalCropper.onClickShapeRectangle(null);
        assertEquals(Color.RED, cropDone(ovalCropper).getPixel(0, 0));
    }

    @Test
    public void cropResultScreenShowsTheCroppedBitmapUntilTapped() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        CropFragment.croppedBitmap = bitmap;
        CropResultActivity result = Robolectric.buildActivity(CropResultActivity.class).setup().get();
        ImageView image = result.findViewById(R.id.resultImageView);
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // Tapping the image finishes the screen, clears the static field and recycles the bitmap.
        // A frame drawn while closing must not fail on the recycled bitmap.
        image.performClick();
        image.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))); // a redraw while closing
        assertTrue(result.isFinishing());
        assertNull(CropFragment.croppedBitmap);
        assertTrue(bitmap.isRecycled());

        // Opened again with the field now null, the screen shows a toast instead of an image.
        Robolectric.buildActivity(CropResultActivity.class).setup();
        assertEquals(context.getString(R.string.no_image_is_set_to_show), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoFromTheSystemPickerAndACutOutAreAddedToThePoster() throws Exception {
        SocialPosterEditingActivity poster = openPoster(posterIntent());
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Some activity must answer ACTION_GET_CONTENT for images before the add-photo tool can
        // start it, so a picker entry is registered on the package manager.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.pictures";
        picker.activityInfo.name = "Picker";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(pick, picker);
        poster.findViewById(R.id.ll_add_photo_tool).performClick();
        ShadowActivity.IntentForResult request = shadowOf(poster).getNextStartedActivityForResult();
        // The editor uses request 7 for the picked image. The returned quadrants PNG becomes one
        // overlay at its full 160 width.
        assertEquals(7, request.requestCode);
        assertEquals("image/*", request.intent.getType());
        shadowOf(poster).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(quadrants()));
        List<Object> overlays = poster.stickerView.getStickersAndText();
        CategoryFlowTest.waitFor(() -> overlays.size() == 1);
        assertEquals(160, ((ImageEntity) overlays.get(0)).getBitmap().getWidth());

        // The cut tool lists the files in FolderPaths' cut folder, so one 60x90 magenta cut-out is
        // written there first.
        File cutFolder = new File(FolderPaths.create(context).cutFolder);
        cutFolder.mkdirs();
        Bitmap cut = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.MAGENTA);
        SavedPictures.png(cut, new File(cutFolder, "cut_original.png"));
        poster.findViewById(R.id.ll_cut_photos_tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, poster.findViewById(R.id.layout_cut_fragment).getVisibility());
        // INVISIBLE hides the bottom bar but keeps its layout space.
        assertEquals(View.INVISIBLE, poster.bottomBar.getVisibility());
        RecyclerView strip = poster.findViewById(R.id.list);
        CategoryFlowTest.waitFor(() -> strip.getChildCount() == 1);
        // Tapping the cut-out adds it as a second overlay, whose centre pixel (30, 45) is magenta.
        strip.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        CategoryFlowTest.waitFor(() -> overlays.size() == 2);
        assertEquals(Color.MAGENTA, ((ImageEntity) overlays.get(1)).getBitmap().getPixel(30, 45));
        // OK closes the fragment: its layout goes GONE, the bottom bar returns and the fragment is
        // removed.
        poster.cutFragment.getView().findViewById(R.id.textViewOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, poster.findViewById(R.id.layout_cut_fragment).getVisibility());
        assertEquals(View.VISIBLE, poster.bottomBar.getVisibility());
        assertFalse(poster.cutFragment.isAdded());
    }

    @Test
    public void undoRemovesTheLastStrokeAndRedoBringsItBack() throws Exception {
        SocialPosterEditingActivity poster = openPoster(posterIntent());
        StickerView canvas = poster.stickerView;
        // The draw tool shows the top bar with undo and redo, and each down-move-up stroke pushes
        // one Brush.
        poster.findViewById(R.id.ll_draw_tool).performClick();
        assertEquals(View.VISIBLE, poster.topBarView.getVisibility());
        SavedPictures.stroke(canvas, 20, 20, 50, 40, 80, 60);
        SavedPictures.stroke(canvas, 120, 30, 160, 60, 200, 90);
        // The copy keeps the two strokes in their original order while undo and redo change the
        // stacks.
        List<Brush> strokes = new ArrayList<>(canvas.undoStack);
        assertEquals(2, strokes.size());
        poster.findViewById(R.id.imageViewUndoClick).performClick();
        // Undo moves the last stroke, the same object and not a copy, onto the redo stack.
        assertEquals(strokes.subList(0, 1), canvas.undoStack);
        assertSame(strokes.get(1), canvas.redoStack.get(0));
        poster.findViewById(R.id.imageViewRedoClick).performClick();
        assertEquals(strokes, canvas.undoStack);
    }

    @Test
    public void saveWritesAJpegOfThePosterAndOpensShare() throws Exception {
        SocialPosterEditingActivity poster = openPoster(posterIntent());
        // Saving with no overlay only shows a toast and opens nothing.
        poster.findViewById(R.id.ll_save_tool).performClick();
        assertEquals(context.getString(R.string.add_photo_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(poster).getNextStartedActivity());

        // onStickerClick with a file path adds that image as an overlay.
        poster.onStickerClick(new File(quadrants().getPath()).getAbsolutePath());
        CategoryFlowTest.waitFor(() -> poster.stickerView.getStickersAndText().size() == 1);
        poster.findViewById(R.id.ll_save_tool).performClick();
        // Saving ends by finishing the editor, so waiting for isFinishing waits for the write to
        // complete.
        CategoryFlowTest.waitFor(poster::isFinishing);

        Intent share = shadowOf(poster).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the file path as imageUrl and the MediaStore row uri as data.
        // The fake provider maps that row to the same file.
        File saved = new File(share.getStringExtra("imageUrl"));
        assertEquals(saved, SavedPictures.files.get(share.getData()));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a JPEG regardless of what
        // getType reports.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The saved image is the editor canvas at its on-screen size.
        assertEquals(poster.stickerView.getWidth(), image.getWidth());
        assertEquals(poster.stickerView.getHeight(), image.getHeight());
    }

    /** The cropper as MainActivity starts it, on a local 160x120 photo. */
    private Intent posterCropIntent() throws Exception {
        // Extra_cropper_rect set to true is the setting the oval test turns off.
        return new Intent(context, CropperLibMainActivity.class).setData(quadrants())
                .putExtra("IS_LANDSCAPE", false).putExtra("ASPECT_WIDTH", 828).putExtra("ASPECT_HEIGHT", 315)
                .putExtra("extra_cropper_rect", true);
    }

    private CropperLibMainActivity openCropper(Intent intent) {
        return Robolectric.buildActivity(CropperLibMainActivity.class, intent).setup().get();
    }

    /** Taps Done (once the photo has loaded) and returns what the crop put in CropFragment.croppedBitmap. */
    private static Bitmap cropDone(CropperLibMainActivity cropper) throws InterruptedException {
        // Cleared first so that a bitmap from an earlier crop is not returned as this one.
        CropFragment.croppedBitmap = null;
        CategoryFlowTest.waitFor(() -> {
            // Done is tapped on each poll until a crop appears, since a tap made before the photo
            // loads yields nothing.
            if (CropFragment.croppedBitmap == null) cropper.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
            return CropFragment.croppedBitmap != null;
        });
        return CropFragment.croppedBitmap;
    }

    private Intent posterIntent() {
        // Sets a cyan 828x315 bitmap as the crop result and pairs it with matching width and
        // height extras, as MainActivity sends after cropping.
        CropFragment.croppedBitmap = Bitmap.createBitmap(828, 315, Bitmap.Config.ARGB_8888);
        CropFragment.croppedBitmap.eraseColor(Color.CYAN);
        return new Intent(context, SocialPosterEditingActivity.class).putExtra("width", 828).putExtra("height", 315);
    }

    private static SocialPosterEditingActivity openPoster(Intent intent) throws InterruptedException {
        SocialPosterEditingActivity poster = Robolectric.buildActivity(SocialPosterEditingActivity.class, intent).setup().get();
        // The editor loads its base bitmap asynchronously, so this returns only once stickerView
        // holds it.
        CategoryFlowTest.waitFor(() -> poster.stickerView.getBitmap() != null);
        return poster;
    }

    /** A 160x120 PNG: red, green / blue, yellow quarters. */
    private static Uri quadrants() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            // Quarter i sits at column i % 2 and row i / 2. For example, i = 3 gives x 80 to 160
            // and y 60 to 120, the yellow bottom-right.
            canvas.drawRect(i % 2 * 80, i / 2 * 60, i % 2 * 80 + 80, i / 2 * 60 + 60, paint);
        }
        return Uri.fromFile(SavedPictures.png(bitmap, "quadrants"));
    }

    /**
     * Each of red, green and blue may differ by at most 7, and alpha is ignored. On failure the
     * message shows the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }
}
