/*
 * Drives CompositeGalleryScreen and FlickerSearchActivity under Robolectric against device photos
 * from DevicePhotos and a local ReplacementServer. Each test opens a screen and waits on the main
 * looper until its background work is done. It then taps a view or feeds onActivityResult, and
 * reads the "path" extra of the finishing activity through resultPath. Picks saved through
 * PrefsHelper persist between screens within one test, which is how a second opening lists a saved
 * recent. The search test chains both activities: the intent the gallery starts builds the search
 * activity, and the search result intent is passed back into the gallery.
 */
package com.km.waterfallframes.pickers;

import static com.km.waterfallframes.pickers.DevicePhotos.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.km.waterfallframes.CompositeGalleryScreen;
import com.km.waterfallframes.R;
import com.km.waterfallframes.gallerywithflicker.FlickerSearchActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.image.PrefsHelper;
import server.ReplacementServer;

/** The photo picker the frame feature and the embed editor open, and its online search. */
@RunWith(RobolectricTestRunner.class)
public class CompositeGalleryScreenTest {

    /**
     * Fresh directory per test; install copies the photos into it, so expected paths come from the
     * returned files rather than fixed strings.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The installed files in provider order; index n is what recent slot n+1 returns.
     */
    private File[] photos;
    /**
     * Base address of the replacement server, used to build the expected licence extra.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // start returns the address the search downloads come from; install then re-registers the
        // MediaStore provider, so each test begins with all three photos.
        base = ReplacementServer.start();
        photos = DevicePhotos.install(folder.getRoot());
    }

    /** Opened as the embed editor opens it (GALLERY), once its lists are loaded. */
    private CompositeGalleryScreen openGallery() throws Exception {
        // The GALLERY feature type makes the screen load both the recent list and the gallery
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompositeGalleryScreen.class).putExtra("extra_feature_type", "GALLERY");
        CompositeGalleryScreen screen = Robolectric.buildActivity(CompositeGalleryScreen.class, intent).setup().get();
        // Both tasks must be FINISHED before taps are made; waiting on only one could leave the
        // other list still loading.
        waitFor(() -> screen.recentTask.getStatus() == AsyncTask.Status.FINISHED && screen.galleryTask.getStatus() == AsyncTask.Status.FINISHED);
        return screen;
    }

    /**
     * Asserts the activity is finishing with RESULT_OK before reading "path", so every use also
     * checks a successful return.
     */
    private static String resultPath(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("path");
    }

    @Test
    public void galleryModeReturnsTheTappedRecentPhoto() throws Exception {
        CompositeGalleryScreen screen = openGallery();
        // three device photos fill the first three of the ten slots, newest first
        assertTrue(screen.findViewById(R.id.iv_recent_gallery_3).hasOnClickListeners());
        // Slot 4 has no photo to bind and so no listener; slots map one to one to query rows.
        assertFalse(screen.findViewById(R.id.iv_recent_gallery_4).hasOnClickListeners());
        assertTrue(DevicePhotos.last.isClosed()); // the recent-photos query's cursor
        assertTrue(screen.findViewById(R.id.edittext_search) instanceof AppCompatEditText); // inflated through AppCompat
        // Slot 2 is the second row, photos[1].
        screen.findViewById(R.id.iv_recent_gallery_2).performClick();
        assertEquals(photos[1].getAbsolutePath(), resultPath(screen));
    }

    @Test
    public void openedWithoutAFeatureTypeItReturnsTheTappedRecentPhoto() throws Exception {
        // Without the extra only recentTask is awaited, since this test taps a recent slot only.
        CompositeGalleryScreen screen = Robolectric.buildActivity(CompositeGalleryScreen.class).setup().get();
        waitFor(() -> screen.recentTask.getStatus() == AsyncTask.Status.FINISHED);
        screen.findViewById(R.id.iv_recent_gallery_1).performClick();
        assertEquals(photos[0].getAbsolutePath(), resultPath(screen));
    }

    @Test
    public void pickedContentUriIsCopiedReturnedAndListedNextTime() throws Exception {
        CompositeGalleryScreen screen = openGallery();
        // Hands the screen the content Uri of photos[2] (id 3, from uri(2)); the screen reads the
        // stream registered in install and finishes later, hence the wait.
        screen.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(DevicePhotos.uri(2)));
        waitFor(screen::isFinishing);
        File copy = new File(resultPath(screen));
        // Byte equality shows the returned file is a copy of the picked photo.
        assertArrayEquals(Files.readAllBytes(photos[2].toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getAbsolutePath(), PrefsHelper.getRecentImagePath(screen));

        // A second screen reads the saved pick, so the recents list has exactly that one entry.
        RecyclerView saved = openGallery().findViewById(R.id.recycler_view_recents);
        assertEquals(1, saved.getAdapter().getItemCount());
    }

    @Test
    public void searchBoxOpensSearchWithItsTextAndReturnsADownloadedPhotoWithLicence() throws Exception {
        CompositeGalleryScreen screen = openGallery();
        ((EditText) screen.findViewById(R.id.edittext_search)).setText("waterfall");
        screen.findViewById(R.id.imageview_search).performClick();
        // The search tap starts the search for a result; 121 is the same code later fed back
        // through onActivityResult.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(121, started.requestCode);
        assertEquals(FlickerSearchActivity.class.getName(), started.intent.getComponent().getClassName());

        // Building the search activity from the captured intent shows the typed text travels as an
        // extra.
        FlickerSearchActivity search = Robolectric.buildActivity(FlickerSearchActivity.class, started.intent).setup().get();
        assertEquals("waterfall", ((EditText) search.findViewById(R.id.edittext_search)).getText().toString());
        RecyclerView grid = search.findViewById(R.id.recycler_view_photos);
        // the server finds two photos for "waterfall" (Unsplash-style search)
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        waitFor(search::isFinishing);
        Intent result = shadowOf(search).getResultIntent();
        // The licence points to a page on the replacement server, so it is built from base.
        assertEquals(base + "/@alice", result.getStringExtra("licence"));
        File download = new File(resultPath(search));
        // The download must match the server's stub image for the first result byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/images/waterfall-dawn.png").toPath()), Files.readAllBytes(download.toPath()));

        // back on the gallery screen the search result is kept as a saved pick and returned
        screen.onActivityResult(121, Activity.RESULT_OK, result);
        assertEquals(download.getAbsolutePath(), resultPath(screen));
        assertEquals(download.getAbsolutePath(), PrefsHelper.getRecentImagePath(screen));
    }

    @Test
    public void emptySearchTextOnlyAsksForText() throws Exception {
        // Opened directly with an empty search value, so no search has run before the tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlickerSearchActivity.class)
                .putExtra(FlickerSearchActivity.EXTRA_SEARCH_TYPE, "unsplash").putExtra(FlickerSearchActivity.EXTRA_SEARCH_VALUES, "");
        FlickerSearchActivity search = Robolectric.buildActivity(FlickerSearchActivity.class, intent).setup().get();
        search.findViewById(R.id.imageview_search).performClick();
        // The tap only shows a toast; the grid stays empty and the message view stays visible.
        assertEquals(search.getString(R.string.msg_enter_some_text_for_search), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.recycler_view_photos)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.txt_search_msg).getVisibility());
    }
}
