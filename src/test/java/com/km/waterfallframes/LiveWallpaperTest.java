/*
 * Tests the live wallpaper: picking a background through the category flow, the interval buttons
 * of the settings screen, and the engine and renderer, which run here without OpenGL. AppPrefs is
 * the state these parts share. The screens write the category path and the interval, and the
 * engine and renderer read them back. WallpaperLoader.bitmaps is a static list that the engine
 * fills, so the tests read it directly to see what was loaded after each lifecycle call.
 */
package com.km.waterfallframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.widget.RadioButton;

import com.km.waterfallframes.gallerywithflicker.CategoryImageViewerScreen;
import com.km.waterfallframes.lwp.LWPSettingActivity;
import com.km.waterfallframes.lwp.service.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.wallpaper.AppPrefs;
import app.wallpaper.WallpaperLoader;
import app.wallpaper.gl.WallpaperRenderer;
import server.ReplacementServer;

/** Issue 13: choosing the wallpaper's background and interval, and the engine that loads its photos (no GL here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void selectingABackgroundThroughTheCategoryFlowStoresTheChosenFolder() throws Exception {
        // The category screens are served by ReplacementServer, which is started before any screen
        // opens.
        ReplacementServer.start();
        LWPSelectionScreen screen = Robolectric.buildActivity(LWPSelectionScreen.class).setup().get();
        screen.onSelectBGClick(null);
        ShadowActivity.IntentForResult toCategories = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(toCategories.intent.getBooleanExtra("WALLPAPER_INTNET", false));
        CategorySelectionScreen categories = CategoryFlowTest.openCategories(toCategories.intent);
        // Index 1 opens the second collection, whose folder the last assert expects to be named
        // Forests.
        CategoryImageViewerScreen viewer = CategoryFlowTest.openCollection(categories, 1); // Forests
        Intent chosen = CategoryFlowTest.saveAndReturn(categories, viewer);
        // Feeding the returned intent back to the selection screen makes it store the saved
        // image's path. The image's parent folder carries the collection name.
        shadowOf(screen).receiveResult(toCategories.intent, Activity.RESULT_OK, chosen);
        assertEquals(viewer.imagePath, AppPrefs.getCategory(context));
        assertEquals("Forests", new File(AppPrefs.getCategory(context)).getParentFile().getName());
    }

    @Test
    public void eachIntervalIsStoredAloneAndDoneAsksForTheLiveWallpaper() {
        // The stored value starts at 5000 ms, so on opening the screen must check the matching
        // button from preferences.
        AppPrefs.setInterval(context, 5000);
        LWPSettingActivity settings = Robolectric.buildActivity(LWPSettingActivity.class).setup().get();
        assertTrue(settings.radioButton5.isChecked());
        // Buttons and intervals pair by position: radioButton1 with 1000 ms, radioButton3 with
        // 3000, radioButton5 with 5000 and radioButton7 with 7000.
        int[] ids = {R.id.radioButton1, R.id.radioButton3, R.id.radioButton5, R.id.radioButton7};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            assertEquals(new int[]{1000, 3000, 5000, 7000}[i], AppPrefs.getInterval(context));
            // After each click exactly one button is checked, the one just clicked.
            for (int j = 0; j < ids.length; j++) {
                assertEquals(i == j, ((RadioButton) settings.findViewById(ids[j])).isChecked());
            }
        }
        // Done sends the system's change-live-wallpaper intent naming GLWallpaperService, then
        // finishes the screen.
        settings.onDone(null);
        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, sent.getAction());
        assertEquals(new ComponentName(settings, GLWallpaperService.class),
                sent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(settings.isFinishing());
    }

    /**
     * Writes the given number of green 600x400 JPEGs, named 0.jpeg, 1.jpeg and so on, into a
     * folder under the app's external files dir, and returns the first. The engine is given that
     * file's path and loads every photo in its folder. With zero photos the returned file does not
     * exist.
     */
    private File category(String name, int photos) throws Exception {
        File dir = new File(context.getExternalFilesDir(null), name);
        dir.mkdirs();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        for (int i = 0; i < photos; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".jpeg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return new File(dir, "0.jpeg");
    }

    @Test
    public void theEngineLoadsTheCategorysPhotosAndANewCategoryReplacesThem() throws Exception {
        AppPrefs.setCategory(context, category("first", 2).getPath());
        WallpaperService.Engine engine = Robolectric.setupService(GLWallpaperService.class).onCreateEngine();
        engine.onCreate(null);
        // no OpenGL ES 2.0 here: the engine says so and runs on without a GL thread
        assertEquals(context.getString(R.string.txt_not_supported), ShadowToast.getTextOfLatestToast());
        // Two photos in the category give two bitmaps once the engine is visible. Each 600x400
        // landscape photo comes out as 480x800.
        engine.onVisibilityChanged(true);
        assertEquals(2, WallpaperLoader.bitmaps.size());
        for (Bitmap b : WallpaperLoader.bitmaps) {
            assertEquals(480, b.getWidth()); // portrait crop
            assertEquals(800, b.getHeight());
        }
        // Both the display rotation and the surface size change, as on a real turn to landscape.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        engine.onSurfaceChanged(null, PixelFormat.RGBX_8888, 800, 480);
        assertEquals(0, WallpaperLoader.bitmaps.size()); // landscape reloads the internal list, empty here
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // A new category is stored while the surface is recreated. The next portrait surface
        // change reloads from it, giving the one photo in second.
        AppPrefs.setCategory(context, category("second", 1).getPath());
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBX_8888, 480, 800);
        assertEquals(1, WallpaperLoader.bitmaps.size());
        // Teardown runs in reverse lifecycle order: hidden, surface destroyed, then engine
        // destroyed.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(null);
        engine.onDestroy();
    }

    @Test
    public void theRendererShowsOnePicturePerInterval() {
        AppPrefs.setInterval(context, 3000);
        WallpaperRenderer renderer = new WallpaperRenderer(context, true);
        // pictureIndex counts whole intervals of elapsed time modulo the picture count. At 3000
        // ms, 2999 ms is still picture 0, and 3000 ms is picture 1.
        assertEquals(0, renderer.pictureIndex(2999, 3));
        assertEquals(1, renderer.pictureIndex(3000, 3));
        // 9000 ms is three intervals, and 3 mod 3 is 0.
        assertEquals(0, renderer.pictureIndex(9000, 3)); // starts again after the last
        AppPrefs.setInterval(context, 1000);
        renderer.setVisible(true); // a shown wallpaper takes up the new interval
        // At 1000 ms, 2000 ms is two intervals, which is picture 2 of 3.
        assertEquals(2, renderer.pictureIndex(2000, 3));
        // An empty picture list gives -1.
        assertEquals(-1, renderer.pictureIndex(0, 0));
    }
}
