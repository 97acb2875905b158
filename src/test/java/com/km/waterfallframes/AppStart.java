/*
 * Starts the replacement server, launches the splash activity and advances the paused main looper
 * so the splash can start its next screen. The next screen is then built from the exact intent the
 * splash sent. After one more second of looper time for layout, the code walks the visible view
 * tree, printing every non-empty text, and renders the decor view into a PNG under
 * target/screenshots.
 */
package com.km.waterfallframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

/**
 * The start command (README): the replacement server, then the app from its launcher in Robolectric.
 * Prints the texts of the screen it reaches and saves a screenshot. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // start returns the base address that other tests put in front of request paths, so
        // printing it shows where the services answer.
        System.out.println("services: " + ReplacementServer.start());
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Six seconds of main-looper time lets the splash's posted and delayed work run; if it has
        // started nothing by then, next is null and the following line throws.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started class is resolved by name from the intent's component and built with that
        // same intent, so the screen sees the extras the splash put on it.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName() + " - " + screen.getTitle());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png").getAbsoluteFile();
        // mkdirs creates target/screenshots when it is missing; its result is ignored, so a folder
        // that cannot be made only shows up as the FileOutputStream failure.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /**
     * Depth-first walk: a view that is not VISIBLE returns before its children are read, so texts
     * inside a hidden group never print, even if the children themselves are visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
