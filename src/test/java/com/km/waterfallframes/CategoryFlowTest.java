/*
 * Drives the collection grid and the collection viewer against the replacement server, building
 * each Robolectric activity from the intent the previous screen recorded as started. The static
 * helpers chain the real flow: openFromHome clicks MainActivity's embed-frame action,
 * openCategories waits for the loader to set the adapter, openCollection taps a cell and builds
 * the viewer, and saveAndReturn passes the viewer's result back to the category screen. Loading
 * and downloads finish on real threads, so every wait goes through waitFor, which runs the main
 * looper while it polls. EmbedEditorTest and FrameEditorTest reuse these helpers, so their call
 * order is shared.
 */
package com.km.waterfallframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.waterfallframes.gallerywithflicker.CategoryImageViewerScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import app.core.gallery.model.CategoryItem;
import app.image.ImageEntityHolder;
import app.image.PrefsHelper;
import app.util.StoragePaths;
import app.view.shape.ImageEntity;
import server.ReplacementServer;

/** Issue 7: the collection grid and the collection viewer, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryFlowTest {

    @Before
    public void startServer() {
        // The server is started before each test so every screen has collections and photos to
        // fetch. The holder is cleared so an entity placed by an earlier test cannot satisfy this
        // test's waits.
        ReplacementServer.start();
        ImageEntityHolder.getInstance().setEntity(null);
    }

    /** Idles the main looper until done holds, for up to ten seconds: the tasks and Glide work on real threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 10_000);
    }

    /**
     * Polls in 20 ms steps: each turn first runs pending main-looper messages, such as results
     * posted back from worker threads, then sleeps to give those threads time. The counter adds up
     * only the sleeps, so the wall time can run past millis. One last idle and check follow the
     * loop, so a condition met during the final sleep still passes; a miss fails with "timed out".
     */
    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis && !done.getAsBoolean(); waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The category screen as the home screen's Embed frame button starts it. */
    static CategorySelectionScreen openFromHome() throws Exception {
        // setup() takes the activity through create, start and resume, so the home screen is live
        // before the click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onEmbedFrameClick(null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Pins the request code the home screen uses when it starts the category screen.
        assertEquals(444, started.requestCode);
        return openCategories(started.intent);
    }

    static CategorySelectionScreen openCategories(Intent intent) throws Exception {
        CategorySelectionScreen screen = Robolectric.buildActivity(CategorySelectionScreen.class, intent).setup().get();
        // The adapter is assigned only after a usable list of collections has been loaded. When
        // loading fails it stays null, as the cache tests show, and this wait then times out.
        waitFor(() -> screen.adapter != null);
        return screen;
    }

    /** Taps a grid cell and opens the viewer with the intent the tap sent, once its first photo is downloaded. */
    static CategoryImageViewerScreen openCollection(CategorySelectionScreen screen, int position) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.recycler_view_categories);
        // Cells are bound while the RecyclerView lays out on the main looper, so the holder for
        // position can be missing until the looper has run.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        // The tap goes to the cell's cover image view, not to the cell's root view.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_cover_recent).performClick();
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(111, next.requestCode);
        CategoryImageViewerScreen viewer = Robolectric.buildActivity(CategoryImageViewerScreen.class, next.intent).setup().get();
        // imagePath is set only once the collection's first photo has been downloaded; assertShows
        // waits on it in the same way.
        waitFor(() -> viewer.imagePath != null);
        return viewer;
    }

    /** Saves in the viewer and hands its result to the category screen; returns what that screen returns. */
    static Intent saveAndReturn(CategorySelectionScreen screen, CategoryImageViewerScreen viewer) {
        shadowOf(viewer).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent saved = shadowOf(viewer).getResultIntent();
        // The viewer's result is handed to the category screen by hand, under the same request
        // code the tap used. The category screen must then finish with RESULT_OK.
        screen.onActivityResult(111, Activity.RESULT_OK, saved);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent chosen = shadowOf(screen).getResultIntent();
        // The category screen passes the viewer's "path" extra on as "imagePath", the key that the
        // home screen and the gallery forward to the editors.
        assertEquals(saved.getStringExtra("path"), chosen.getStringExtra("imagePath"));
        return chosen;
    }

    static void assertShows(CategoryImageViewerScreen viewer, int position, String photo, String owner) throws Exception {
        // Downloads are named after the photo with a ".png.jpeg" suffix; for example,
        // "lake-mountain" must give a path ending "/lake-mountain.png.jpeg". Waiting on both the
        // path and the owner label makes sure a step's download and its text have both landed
        // before the position is checked.
        waitFor(() -> viewer.imagePath.endsWith("/" + photo + ".png.jpeg") && owner.equals(viewer.mOwnerText.getText().toString()));
        assertEquals(position, viewer.mSelectedPosition);
        // the collection's title names the download folder
        assertEquals(new File(StoragePaths.create(viewer).backgroundDir, "Landscapes"), new File(viewer.imagePath).getParentFile());
    }

    @Test
    public void collectionsFromTheServerFillTheGridAndTheSearchFiltersThemByName() throws Exception {
        CategorySelectionScreen screen = openFromHome();
        // The replacement server serves three collections, with Waterfalls first.
        assertEquals(3, screen.adapter.getItemCount());
        assertEquals("Waterfalls", screen.categories.get(0).getName());
        // On a device the filtering half runs on a worker thread (Robolectric runs both halves at once); it leaves the shown list alone.
        ReflectionHelpers.callInstanceMethod(screen.adapter.getFilter(), "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence.class, "FOR"));
        assertEquals(3, screen.adapter.getItemCount());
        // Typing goes through the full filter; "FOR" matching "Forests" shows the match ignores
        // case.
        screen.searchField.setText("FOR");
        waitFor(() -> screen.adapter.getItemCount() == 1);
        RecyclerView grid = screen.findViewById(R.id.recycler_view_categories);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Forests", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_name)).getText().toString());
        // Clearing the field brings all three collections back.
        screen.searchField.setText("");
        waitFor(() -> screen.adapter.getItemCount() == 3);
    }

    @Test
    public void withinTwoDaysTheCacheIsReadWithoutTheNetwork() throws Exception {
        // The first open fetches from the server and fills the cache that the two-day rule is
        // measured against.
        openFromHome();
        String base = System.getProperty("services.base");
        System.setProperty("services.base", "http://localhost:1"); // nothing answers there
        try {
            // This open can only succeed from the cache, because any network call now fails.
            assertEquals(3, openCategories(new Intent()).adapter.getItemCount());
            // after 48 h the collections are asked for again
            PrefsHelper.setLastCollectionsDate(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 49L * 3600 * 1000);
            CategorySelectionScreen stale = Robolectric.buildActivity(CategorySelectionScreen.class).setup().get();
            // With the date 49 hours back, past the 48-hour window, the loader goes to the dead
            // address and finishes. It leaves adapter null, so a failed refresh shows no grid
            // rather than the old cache.
            waitFor(() -> stale.categoryLoader.getStatus() == AsyncTask.Status.FINISHED);
            assertNull(stale.adapter);
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests pointed at the
            // dead port.
            System.setProperty("services.base", base);
        }
    }

    @Test
    public void aListWithACollectionWithoutCoverIsAskedForAgainOnTheNextOpen() throws Exception {
        // Port 0 lets the system pick a free port. The stub answers every path with one collection
        // whose cover_photo is null.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "[{\"id\":\"9\",\"title\":\"Empty\",\"cover_photo\":null}]".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = System.getProperty("services.base");
        System.setProperty("services.base", "http://localhost:" + server.getAddress().getPort());
        try {
            CategorySelectionScreen first = Robolectric.buildActivity(CategorySelectionScreen.class).setup().get();
            waitFor(() -> first.categoryLoader.getStatus() == AsyncTask.Status.FINISHED);
            // A list containing a collection without a cover is not shown.
            assertNull(first.adapter);
        } finally {
            System.setProperty("services.base", base);
            server.stop(0);
        }
        // With the stub stopped and the base restored, the next open fetches again and shows the
        // server's three collections, so the rejected list was never cached.
        assertEquals(3, openCategories(new Intent()).adapter.getItemCount());
    }

    @Test
    public void aTapOpensTheCollectionAndTheArrowsStepToTheNextAndPreviousPhoto() throws Exception {
        // Landscapes holds, in order, lake-mountain by bruno, desert-dune by chen and
        // waterfall-cliff by bruno.
        CategoryImageViewerScreen viewer = openCollection(openFromHome(), 2); // Landscapes
        assertEquals("Landscapes", ((CategoryItem) viewer.getIntent().getSerializableExtra("data")).getName());
        assertShows(viewer, 0, "lake-mountain", "bruno");
        viewer.onRightClick(null);
        assertShows(viewer, 1, "desert-dune", "chen");
        viewer.onLeftClick(null);
        assertShows(viewer, 0, "lake-mountain", "bruno");
        // The arrows stop at the ends: left at position 0 and right at the last position, 2, leave
        // mSelectedPosition unchanged instead of wrapping.
        viewer.onLeftClick(null);
        assertEquals(0, viewer.mSelectedPosition);
        viewer.onRightClick(null);
        assertShows(viewer, 1, "desert-dune", "chen");
        viewer.onRightClick(null);
        assertShows(viewer, 2, "waterfall-cliff", "bruno");
        viewer.onRightClick(null);
        assertEquals(2, viewer.mSelectedPosition);
    }

    @Test
    public void anEarlierTapsDownloadFinishingLastDoesNotReplaceTheLastTappedPhoto() throws Exception {
        CategoryImageViewerScreen viewer = openCollection(openFromHome(), 2); // Landscapes
        List<Runnable> downloads = new ArrayList<>();
        // Every AsyncTask submitted from here on is captured in downloads instead of being run, so
        // the test decides the order in which the two downloads finish.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        viewer.onRightClick(null);
        viewer.onRightClick(null);
        // Runs the second tap's download (index 1, position 2) on its own thread and delivers it,
        // then the first tap's (index 0, position 1). The viewer must still end on position 2, so
        // the older result arriving last must not replace it.
        for (int i = 1; i >= 0; i--) { // the later tap's download finishes first
            Thread download = new Thread(downloads.get(i));
            download.start();
            download.join();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertShows(viewer, 2, "waterfall-cliff", "bruno");
    }

    @Test
    public void saveReturnsTheDownloadedPhotoAsImagePath() throws Exception {
        CategorySelectionScreen screen = openFromHome();
        CategoryImageViewerScreen viewer = openCollection(screen, 1); // Forests
        Intent chosen = saveAndReturn(screen, viewer);
        // No cut-out was passed in, so no trimmedPath comes back.
        assertNull(chosen.getStringExtra("trimmedPath"));
        Bitmap saved = BitmapFactory.decodeFile(chosen.getStringExtra("imagePath"));
        Bitmap served = BitmapFactory.decodeFile(new File("stubs/server/data/images/forest-path.png").getAbsolutePath());
        int a = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        int b = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
        // The centre pixel of the saved copy is compared with the served PNG within a tolerance of
        // 23, since the saved copy is a re-encoded JPEG.
        assertTrue(SavedPictures.near(a, b, 23));
    }

    @Test
    public void aCutOutIsPlacedOnThePhotoAndItsPlacementKept() throws Exception {
        // A wide 200x100 red bitmap is saved as a PNG and passed as the cut-out path under "data".
        Bitmap person = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        person.eraseColor(Color.RED);
        File cut = SavedPictures.png(person, "cut");
        // as CompositeGalleryScreen starts it after the AI cut
        CategorySelectionScreen screen = openCategories(new Intent().putExtra("data", cut.getPath()));
        CategoryImageViewerScreen viewer = openCollection(screen, 1);
        // The cut-out is placed after the photo has loaded, and it is published through
        // ImageEntityHolder, which startServer cleared.
        waitFor(() -> ImageEntityHolder.getInstance().getEntity() != null);
        ImageEntity placed = ImageEntityHolder.getInstance().getEntity();
        assertTrue(viewer.sticker.stickersAndText.contains(placed));
        Rect area = viewer.sticker.getBackgroundDest();
        RectF bounds = new RectF(placed.getBounds());
        // The placement must keep its bottom on the photo's bottom edge and be centred across the
        // view. It must fit within half the photo area's width and three quarters of its height,
        // with 1 px of slack.
        assertEquals(area.bottom, bounds.bottom, 1);
        assertEquals(viewer.sticker.getWidth() / 2f, bounds.centerX(), 1);
        assertTrue(bounds.width() <= area.width() * 0.5f + 1 && bounds.height() <= area.height() * 0.75f + 1);
        // The same cut path comes back as trimmedPath, for the editor that opens next.
        assertEquals(cut.getPath(), saveAndReturn(screen, viewer).getStringExtra("trimmedPath"));
    }

    @Test
    public void aTallCutOutIsScaledToTheHeightLimit() throws Exception {
        // A 40x200 bitmap is five times taller than it is wide, which tests the height cap.
        File cut = SavedPictures.png(Bitmap.createBitmap(40, 200, Bitmap.Config.ARGB_8888), "tall");
        CategoryImageViewerScreen viewer = openCollection(openCategories(new Intent().putExtra("data", cut.getPath())), 1);
        waitFor(() -> ImageEntityHolder.getInstance().getEntity() != null);
        RectF bounds = new RectF(ImageEntityHolder.getInstance().getEntity().getBounds());
        assertTrue(bounds.height() <= viewer.sticker.getBackgroundDest().height() * 0.75f + 1);
    }

    @Test
    public void aCollectionTheServerDoesNotKnowClosesTheViewer() throws Exception {
        // An id the replacement server has no photos for: the viewer finishes without ever setting
        // imagePath.
        CategoryItem unknown = new CategoryItem();
        unknown.setId("999");
        unknown.setTitle("Gone");
        CategoryImageViewerScreen viewer = Robolectric.buildActivity(CategoryImageViewerScreen.class,
                new Intent().putExtra("data", unknown)).setup().get();
        waitFor(viewer::isFinishing);
        assertNull(viewer.imagePath);
    }
}
