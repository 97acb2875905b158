/*
 * Runs the picker library's GalleryTabActivity and GalleryMultiSelectionActivity with the
 * DevicePhotos provider and the replacement server. Each screen is built from an intent of extras,
 * driven with taps on its grids, and judged by its result code and the "path" or "arrayImage"
 * extras it finishes with. The web search and background tabs load from the server in the
 * background, so those tests wait on the looper before tapping. Toast text, and whether the
 * activity is finishing, show how the screens reject empty searches, failed saves and picks
 * outside the selection limits.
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
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.waterfallframes.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.gallery.PrefKeys;
import app.web.gallery.WebImage;
import app.gallery.adapter.AlbumAdapter;
import it.sephiroth.android.library.widget.HListView;
import server.ReplacementServer;

/** The picker library's screens, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class PickerLibraryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File[] photos;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.start();
        photos = DevicePhotos.install(folder.getRoot());
    }

    /**
     * Sets the component on the given intent, so callers pass only extras.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void tap(GridView grid, int position) {
        // Passes a null view and an id equal to position, so the screen's listener must work from
        // the position alone.
        grid.performItemClick(null, position, position);
    }

    private static String resultPath(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        // The path is the failure message, and the file must be non-empty, so an unwritten
        // download fails here.
        assertTrue(path, new File(path).length() > 0);
        return path;
    }

    @Test
    public void galleryTabReturnsTheTappedDevicePhoto() {
        GalleryTabActivity tabs = open(GalleryTabActivity.class, new Intent().putExtra(PrefKeys.titleOfScreen, "Pick"));
        GridView grid = tabs.findViewById(R.id.gridGallery);
        // the first album by name (Camera) is open
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid, 1);
        assertEquals(photos[1].getAbsolutePath(), resultPath(tabs));
    }

    @Test
    public void webSearchTabReturnsTheDownloadedFlickrPhotoAndItsPage() throws Exception {
        // flickrEnable turns on the web search tab.
        GalleryTabActivity tabs = open(GalleryTabActivity.class, new Intent().putExtra(PrefKeys.flickrEnable, true));
        tabs.findViewById(R.id.gallery_lib_webSearchTab).performClick();
        ((EditText) tabs.findViewById(R.id.txtViewSearch)).setText("forest");
        tabs.findViewById(R.id.btnSearch).performClick();
        GridView grid = tabs.findViewById(R.id.gridView);
        // The search runs in the background, and the grid has no adapter until results arrive.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid, 0);
        waitFor(tabs::isFinishing);
        resultPath(tabs);
        // The licence extra is the photo's page address rather than the image file.
        assertEquals("https://www.flickr.com/photos/alice/forest-path/", shadowOf(tabs).getResultIntent().getStringExtra("licence"));
    }

    @Test
    public void webSearchWithoutTextAsksForText() {
        GalleryTabActivity tabs = open(GalleryTabActivity.class, new Intent().putExtra(PrefKeys.flickrEnable, true));
        tabs.findViewById(R.id.gallery_lib_webSearchTab).performClick();
        tabs.findViewById(R.id.btnSearch).performClick();
        assertEquals(tabs.getString(R.string.msg_enter_some_text_for_search), ShadowToast.getTextOfLatestToast());
        // No search was started, so the screen stays open.
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void topBackgroundsTabReturnsTheSavedBackground() throws Exception {
        GalleryTabActivity tabs = open(GalleryTabActivity.class, new Intent().putExtra(PrefKeys.topBackgroundEnable, true));
        tabs.findViewById(R.id.gallery_lib_topBackgroundTab).performClick();
        tabs.findViewById(R.id.imageButtonNature).performClick();
        GridView grid = tabs.findViewById(R.id.gridview_web_images);
        // Waits until the grid shows the nature category rather than an earlier list.
        waitFor(() -> grid.getAdapter() != null && ((WebImage) grid.getAdapter().getItem(0)).imageUrl.startsWith("bg-nature"));
        // while the download cannot be written there, the tap reports the failure and returns nothing
        File target = new File(Environment.getExternalStorageDirectory(), "fbsource.png");
        // A directory at the target path makes the save fail; mkdirs must succeed, which shows
        // nothing was there before.
        assertTrue(target.mkdirs());
        tap(grid, 1);
        waitFor(() -> tabs.getString(R.string.msg_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tabs.isFinishing());
        // Removing the directory lets the same tap write the file and finish.
        assertTrue(target.delete());
        tap(grid, 1);
        waitFor(tabs::isFinishing);
        resultPath(tabs);
    }

    private GalleryMultiSelectionActivity openMulti(boolean multi) {
        return open(GalleryMultiSelectionActivity.class, new Intent().putExtra(PrefKeys.multiSelection, multi)
                .putExtra(PrefKeys.minPhoto, 2).putExtra(PrefKeys.maxPhoto, 3));
    }

    @Test
    public void multiSelectionInSingleModeReturnsOnePath() {
        GalleryMultiSelectionActivity screen = openMulti(false);
        GridView grid = screen.findViewById(R.id.gridGallery);
        // The first album, Camera, is opened, giving two photos.
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid, 0);
        assertEquals(photos[0].getAbsolutePath(), resultPath(screen));
    }

    /** The album query and the opened album's photo query; with no photos on the device the album query is the last. */
    @Test
    public void multiSelectionClosesTheMediaStoreCursorsItReads() {
        openMulti(false);
        assertTrue(DevicePhotos.last.isClosed());
        // An empty files array makes every query return no rows; setUp's install restores it for
        // other tests.
        DevicePhotos.files = new File[0];
        openMulti(false);
        assertTrue(DevicePhotos.last.isClosed());
    }

    /** Bind supports an album adapter without a Glide request manager; recycling its rows does too. */
    @Test
    public void anAlbumRowWithoutARequestManagerCanBeRecycled() {
        AlbumAdapter adapter = new AlbumAdapter(RuntimeEnvironment.getApplication(), null, new ArrayList<>());
        // No assertion: the test passes if creating and recycling a holder throws nothing.
        adapter.onViewRecycled(adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0));
    }

    @Test
    public void multiSelectionKeepsItsLimitsAndReturnsTheChosenList() {
        GalleryMultiSelectionActivity screen = openMulti(true);
        GridView grid = screen.findViewById(R.id.gridGallery);
        HListView strip = screen.findViewById(R.id.hListView1);
        // One photo is below the minimum of 2, so Done only shows a toast.
        tap(grid, 0);
        screen.findViewById(R.id.imageDone1).performClick();
        assertEquals(screen.getString(R.string.select_atleast) + 2 + screen.getString(R.string.photo), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        tap(grid, 1);
        // Tapping a photo already chosen adds it again: after taps 0, 1, 0 the strip holds three
        // entries, and the next tap hits the maximum.
        tap(grid, 0);
        tap(grid, 1);
        assertEquals(screen.getString(R.string.maximum) + 3 + screen.getString(R.string.photo_can_select), ShadowToast.getTextOfLatestToast());
        assertEquals(3, strip.getAdapter().getCount());
        assertEquals("3" + screen.getString(R.string.photos_are_selected), ((TextView) screen.findViewById(R.id.textview_photo_counter)).getText().toString());

        // tapping a strip photo takes it out again
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        // Removing the first strip entry (photos[0]) leaves photos[1] then photos[0], the order
        // returned below.
        assertEquals(2, strip.getAdapter().getCount());
        screen.findViewById(R.id.imageDone1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(new ArrayList<>(Arrays.asList(photos[1].getAbsolutePath(), photos[0].getAbsolutePath())),
                shadowOf(screen).getResultIntent().getStringArrayListExtra("arrayImage"));
    }
}
