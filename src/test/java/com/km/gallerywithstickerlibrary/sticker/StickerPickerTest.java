/*
 * Checks the sticker picker end to end against the URL root that ReplacementServer.start returns:
 * StickerCategoryActivity downloads and shows the category list, a tap starts
 * StickerSelectionActivity for one list, and the ticked sticker paths travel back through both
 * screens' results. The categories and stickers are kept in the static fields of StickerData, so
 * every test clears them first. The background loads finish on their own time, so openCategories
 * and openSelection poll through waitFor before a test touches the grids. The offline cases switch
 * the shadow ConnectivityManager to no active network.
 */
package com.km.gallerywithstickerlibrary.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.km.waterfallframes.CategoryFlowTest;
import com.km.waterfallframes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.gallery.lib.sticker.StickerData;
import server.ReplacementServer;

/** The sticker picker as the editors start it (request 215, no extras), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPickerTest {
    /**
     * The Robolectric application builds the intents and resolves the strings, and it gives the
     * ConnectivityManager whose shadow the offline tests change.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the root URL the server returns for this test, and every expected jsonPath and
     * sticker URL is built on it.
     */
    private String base;

    @Before
    public void setUp() {
        base = ReplacementServer.start();
        // The kept lists are static and outlive a test, so without this reset a list loaded by one
        // test would hide the download in the next.
        StickerData.categories = null;
        StickerData.cachedStickers.clear();
    }

    @Test
    public void categoriesLoadIntoTheGrid() throws Exception {
        StickerCategoryActivity screen = openCategories();
        GridView grid = screen.findViewById(R.id.gridStickersCategory);
        // The category list served under base has three entries, and the grid shows them in two
        // columns.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(2, grid.getNumColumns());
        // Building row 1 by hand reads its label without depending on which children the grid has
        // laid out.
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.textviewStickername);
        assertEquals("Stars", name.getText().toString());
    }

    @Test
    public void tapOnACategoryOpensItsSelection() throws Exception {
        StickerCategoryActivity screen = openCategories();
        GridView grid = screen.findViewById(R.id.gridStickersCategory);
        // Position 1 is the "Stars" category, and the click only records the started activity, so
        // it is read back from the shadow.
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, next.requestCode);
        assertEquals(StickerSelectionActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("Stars", next.intent.getStringExtra("filename"));
        // The selection screen gets the full list URL under base, not just the folder name.
        assertEquals(base + "/cdn3.stickers.example/stickers/v1/stars/stars.json", next.intent.getStringExtra("jsonPath"));
    }

    @Test
    public void twoTickedStickersComeBackThroughBothScreens() throws Exception {
        StickerCategoryActivity categories = openCategories();
        ((GridView) categories.findViewById(R.id.gridStickersCategory)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(categories).getNextStartedActivityForResult();
        StickerSelectionActivity selection = openSelection(opened.intent);
        GridView grid = selection.findViewById(R.id.gridStickersCategory);
        // By this point openSelection has waited until a child exists for each of the three
        // stickers, so getChildAt is safe.
        assertEquals(3, grid.getAdapter().getCount());
        // Ticking the first and third rows must give heart-red then heart-purple, so the paths
        // keep the grid order.
        grid.getChildAt(0).findViewById(R.id.toggleButton1).performClick();
        grid.getChildAt(2).findViewById(R.id.toggleButton1).performClick();
        shadowOf(selection).clickMenuItem(R.id.action_done);

        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        // The selection's result is passed to the category screen by hand, which must finish and
        // hand the same list on under "StickerpathList".
        shadowOf(categories).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(selection).getResultIntent());

        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        ArrayList<String> paths = shadowOf(categories).getResultIntent().getStringArrayListExtra("StickerpathList");
        String folder = base + "/cdn3.stickers.example/stickers/v1/hearts/";
        assertEquals(Arrays.asList(folder + "heart-red.png", folder + "heart-purple.png"), paths);
        // Each returned path is fetched and decoded, which proves it names a real image and not
        // just a well-formed string.
        for (String path : paths) {
            try (InputStream in = new URL(path).openStream()) {
                assertNotNull(path, BitmapFactory.decodeStream(in));
            }
        }
    }

    /** Also while the list is still loading. */
    @Test
    public void doneWithNothingTickedAsksForStickersAndStays() throws Exception {
        // The executor is swapped only while the first screen is built, so its background load is
        // queued and never runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the list never arrives
        StickerSelectionActivity loading;
        try {
            loading = Robolectric.buildActivity(StickerSelectionActivity.class, selectionIntent("Stars", "stars/stars.json")).setup().get();
        } finally {
            // The finally block restores the normal executor even if the build throws, so the
            // second screen in the loop and later tests still load.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Done must give the same toast and keep the screen open both before its list exists and
        // after it has loaded.
        for (StickerSelectionActivity selection : Arrays.asList(loading, openSelection(selectionIntent("Stars", "stars/stars.json")))) {
            shadowOf(selection).clickMenuItem(R.id.action_done);
            assertEquals(context.getString(R.string.please_select_stickers), ShadowToast.getTextOfLatestToast());
            assertFalse(selection.isFinishing());
        }
    }

    @Test
    public void offlineTheCategoryScreenSaysCheckNetworkAndCloses() {
        // With no active network info the category screen's check sees the device as offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StickerCategoryActivity screen = Robolectric.buildActivity(StickerCategoryActivity.class,
                new Intent(context, StickerCategoryActivity.class)).setup().get();
        assertEquals(context.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** Both lists are kept for the process: a second visit, even offline, needs no download. */
    @Test
    public void categoriesAndStickersAreLoadedOncePerProcess() throws Exception {
        openCategories();
        Intent hearts = selectionIntent("Hearts", "hearts/hearts.json");
        // Loading both lists once, with the network still up, fills the per-process copies that
        // the offline visit must reuse.
        openSelection(hearts);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        StickerCategoryActivity again = Robolectric.buildActivity(StickerCategoryActivity.class,
                new Intent(context, StickerCategoryActivity.class)).setup().get();
        // Offline, a screen whose list is already kept stays open instead of showing the
        // check-network toast.
        assertFalse(again.isFinishing());
        assertEquals(3, ((GridView) again.findViewById(R.id.gridStickersCategory)).getAdapter().getCount());
        // Pointing the hearts intent at a port where no list is served means the three stickers
        // can only come from the kept copy.
        hearts.putExtra("jsonPath", "http://localhost:1/none.json");
        StickerSelectionActivity selection = Robolectric.buildActivity(StickerSelectionActivity.class, hearts).setup().get();
        assertEquals(3, ((GridView) selection.findViewById(R.id.gridStickersCategory)).getAdapter().getCount());
    }

    /** A list that cannot be had closes the selection with the network toast; an empty category closes it silently. */
    @Test
    public void selectionClosesWithoutResultWhenItsListFailsOrIsEmpty() throws Exception {
        // The server has no missing.json, so the load fails and the screen closes with the network
        // toast and no result.
        StickerSelectionActivity missing = Robolectric.buildActivity(StickerSelectionActivity.class,
                selectionIntent("Hearts", "hearts/missing.json")).setup().get();
        waitFor(missing::isFinishing);
        assertEquals(context.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(missing).getResultIntent());

        // Clearing the toasts makes the null check below see only what the empty "Moons" screen
        // shows.
        ShadowToast.reset();
        StickerSelectionActivity empty = Robolectric.buildActivity(StickerSelectionActivity.class,
                selectionIntent("Moons", "moons/moons.json")).setup().get();
        waitFor(empty::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getResultIntent());
    }

    /**
     * This builds the screen with no extras, as the editors do, and waits for the adapter, which
     * appears only once the category download is done.
     */
    private StickerCategoryActivity openCategories() throws InterruptedException {
        StickerCategoryActivity screen = Robolectric.buildActivity(StickerCategoryActivity.class,
                new Intent(context, StickerCategoryActivity.class)).setup().get();
        waitFor(() -> ((GridView) screen.findViewById(R.id.gridStickersCategory)).getAdapter() != null);
        return screen;
    }

    /**
     * Waiting until the child count matches the adapter count lets tests click rows with
     * getChildAt.
     */
    private StickerSelectionActivity openSelection(Intent intent) throws InterruptedException {
        StickerSelectionActivity screen = Robolectric.buildActivity(StickerSelectionActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.gridStickersCategory);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        return screen;
    }

    /**
     * This builds the intent the same way the category screen does, with a "filename" label and a
     * "jsonPath" under the stickers folder at base.
     */
    private Intent selectionIntent(String name, String list) {
        return new Intent(context, StickerSelectionActivity.class).putExtra("filename", name)
                .putExtra("jsonPath", base + "/cdn3.stickers.example/stickers/v1/" + list);
    }

    /** Lets the background load and the main looper run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The polling and the five-second limit come from CategoryFlowTest.waitFor.
        CategoryFlowTest.waitFor(condition, 5_000);
    }
}
