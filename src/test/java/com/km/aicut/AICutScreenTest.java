/*
 * Robolectric tests of the cut-out screen, run with native graphics so that bitmaps encode, decode
 * and report real pixels. Each test starts CompositeGalleryScreen for AI_CUT, makes it hand on a
 * generated photo, and then starts AICutScreen from the intent the gallery started for result.
 * serveMask runs an HttpServer on a free local port and points the services.base property at it;
 * tearDown stops the server and the activity and restores the property. Asynchronous work is
 * polled with waitFor, and results are checked through shadows, saved files and the screen's
 * fields.
 */
package com.km.aicut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import com.km.waterfallframes.CategoryFlowTest;
import com.km.waterfallframes.CompositeGalleryScreen;
import com.km.waterfallframes.R;
import com.km.waterfallframes.SavedPictures;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.imaging.FolderPaths;
import app.imaging.SegmentationLabels;
import app.segmentation.ui.DetectionAdapter;
import server.ReplacementServer;

/** AICutScreen as CompositeGalleryScreen starts it for the Frame feature, against the mask service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AICutScreenTest {
    /**
     * The disc colour of the generated photo; cut-outs are checked for it at the centre.
     */
    private static final int SUBJECT = Color.rgb(200, 30, 30);
    private final Context context = RuntimeEnvironment.getApplication();
    private final String savedBase = System.getProperty("services.base");
    private HttpServer maskServer;
    /**
     * The server thread writes this field and the test thread reads it, hence volatile.
     */
    private volatile String uploadType;
    private ActivityController<AICutScreen> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Drives the last launched screen through the rest of its lifecycle, so that its tasks
            // and views don't leak into the next test.
            controller.pause().stop().destroy();
        }
        if (maskServer != null) {
            maskServer.stop(0);
        }
        if (savedBase != null) {
            System.setProperty("services.base", savedBase);
        }
    }

    @Test
    public void photoWithSubjectComesBackAsCutOutWithItsFiles() throws Exception {
        // The server that ReplacementServer.start brings up handles this test's upload; no
        // serveMask call is made.
        ReplacementServer.start();
        AICutScreen screen = launch(photo());
        // The screen finishes on its own once the cut-out is saved.
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File cutOut = new File(shadowOf(screen).getResultIntent().getStringExtra("path"));
        byte[] saved = Files.readAllBytes(cutOut.toPath());
        Bitmap result = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(SUBJECT, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
        // Points 3 px from the corners are far outside the disc, so they must be fully transparent
        // in the saved PNG.
        assertEquals(0, Color.alpha(result.getPixel(3, 3)));
        assertEquals(0, Color.alpha(result.getPixel(result.getWidth() - 3, result.getHeight() - 3)));

        // One save only: one cut-out, and the cropped and trimmed copies under the same time stamp.
        FolderPaths folders = FolderPaths.create(screen);
        // The cut-out is named with a time stamp followed by "_original.png"; stripping the suffix
        // gives the stamp shared by the copies.
        String t = cutOut.getName().replace("_original.png", "");
        assertEquals(1, new File(folders.cutFolder).list().length);
        assertTrue(new File(folders.advanceCutFolder, t + "_cropped.png").exists());
        assertTrue(new File(folders.advanceCutFolder, t + "_trimmed.png").exists());
        // Exactly one cut-out and exactly three files in the advance folder mean that the result
        // was saved only once.
        assertEquals(3, new File(folders.advanceCutFolder).list().length);
    }

    @Test
    public void maskWithTwoLabelsOffersCheckListAndUntickingChangesCutOut() throws Exception {
        // Left third cat, right third dog, the rest background.
        int[] pixels = new int[500 * 375];
        // Each mask pixel gets its label's colour by column: x below 166 is cat, 334 and up is
        // dog, and the columns between are background.
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 500;
            pixels[i] = SegmentationLabels.getColor(x < 166 ? "cat" : x >= 334 ? "dog" : "background");
        }
        serveMask(200, png(Bitmap.createBitmap(pixels, 500, 375, Bitmap.Config.ARGB_8888)));
        // Timer threads are counted before launch, so the later check only counts the ones this
        // screen adds.
        long timers = timerThreads();
        AICutScreen screen = launch(photo());
        // Waits on the mask task itself, because the screen stays open when a mask arrives.
        waitFor(() -> screen.maskTask != null && screen.maskTask.getStatus() == AsyncTask.Status.FINISHED);

        // The message shows the actual header if the upload was not multipart.
        assertTrue(uploadType, uploadType.startsWith("multipart/form-data; boundary="));
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_extract_options).getVisibility());
        Spinner spinner = screen.findViewById(R.id.spinner_extract_all);
        DetectionAdapter adapter = (DetectionAdapter) spinner.getAdapter();
        assertEquals("[cat, dog]", adapter.getSelectedTypes().toString());
        // The done code is handled once: 21 labels and one separator.
        assertEquals(22, adapter.getCount());
        // One tenth of the width lies in the cat's left third, at half the height.
        int catX = screen.resultBitmap.getWidth() / 10, y = screen.resultBitmap.getHeight() / 2;
        assertEquals(255, Color.alpha(screen.resultBitmap.getPixel(catX, y)));
        // The upload passed 100% on several writes; one progress timer runs.
        assertTrue(timerThreads() <= timers + 1);
        // No dialog may still be showing once the task has finished.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }

        AICutScreen.MaskTask first = screen.maskTask;
        CheckBox cat = adapter.getDropDownView(0, null, spinner).findViewById(R.id.ctv_name);
        assertEquals("Cat", cat.getText().toString());
        cat.setChecked(false);
        // Unticking a label starts a new mask task, so the wait needs a different instance that
        // has finished, not just any finished one.
        waitFor(() -> screen.maskTask != first && screen.maskTask.getStatus() == AsyncTask.Status.FINISHED);

        assertEquals("[dog]", adapter.getSelectedTypes().toString());
        assertEquals(0, Color.alpha(screen.resultBitmap.getPixel(catX, y)));
        assertEquals(255, Color.alpha(screen.resultBitmap.getPixel(screen.resultBitmap.getWidth() * 9 / 10, y)));
        // Changing the labels keeps the screen open with no result sent back.
        assertNull(shadowOf(screen).getResultIntent());
    }

    @Test
    public void aDiningTableInTheServersPaletteColourIsCutOut() throws Exception {
        // The mask service's palette: dining table (192, 128, 0) in the middle, background around it.
        Bitmap mask = Bitmap.createBitmap(500, 375, Bitmap.Config.ARGB_8888);
        // Black is the background colour in the service's palette; only the rectangle from (150,
        // 100) to (349, 274) carries the table colour.
        mask.eraseColor(Color.BLACK);
        for (int x = 150; x < 350; x++) {
            for (int y = 100; y < 275; y++) mask.setPixel(x, y, Color.rgb(192, 128, 0));
        }
        serveMask(200, png(mask));
        AICutScreen screen = launch(photo());
        waitFor(() -> screen.maskTask != null && screen.maskTask.getStatus() == AsyncTask.Status.FINISHED);
        Spinner spinner = screen.findViewById(R.id.spinner_extract_all);
        // The table colour must be read as the single label "diningtable".
        assertEquals("[diningtable]", ((DetectionAdapter) spinner.getAdapter()).getSelectedTypes().toString());
        assertEquals(255, Color.alpha(screen.resultBitmap.getPixel(screen.resultBitmap.getWidth() / 2, screen.resultBitmap.getHeight() / 2)));
    }

    @Test
    public void serverErrorOrNoConnectionCancelsWithMessage() throws Exception {
        // Case 1: a 500 status with no body.
        serveMask(500, new byte[0]);
        AICutScreen screen = launch(photo());
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.txt_server_error_server_busy), ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        // Case 2: the server is stopped, so the connection fails, with the same busy toast as the
        // 500 reply.
        maskServer.stop(0);
        screen = launch(photo());
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.txt_server_error_server_busy), ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        // Case 3: with no active network, the screen finishes during setup without contacting any
        // server, so no waitFor is needed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen = launch(photo());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The network message is two strings joined with nothing between them.
        assertEquals(screen.getString(R.string.txt_network_error1) + screen.getString(R.string.txt_network_error2),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyThatIsNotAnImageKeepsPreviewWithoutResult() throws Exception {
        serveMask(200, "not an image".getBytes());
        AICutScreen screen = launch(photo());
        ImageView preview = screen.findViewById(R.id.iv_response);
        // extractSpinner being set is taken as the sign that the reply has been handled.
        waitFor(() -> screen.extractSpinner != null);

        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_extract_options).getVisibility());
        // The preview keeps its image even though no mask was applied.
        assertNotNull(preview.getDrawable());
        assertNull(shadowOf(screen).getResultIntent());
    }

    /** The picked photo file: a red disc on a plain light background. */
    private File photo() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // An ellipse with radii 90 and 80 around (200, 150) in a 400x300 bitmap, so the
                // centre is red and the corners are background.
                boolean inside = Math.pow((x - 200) / 90.0, 2) + Math.pow((y - 150) / 80.0, 2) < 1;
                photo.setPixel(x, y, inside ? SUBJECT : Color.rgb(150, 200, 240));
            }
        }
        return SavedPictures.png(photo, "picked");
    }

    /** The Frame feature's gallery (AI_CUT) hands the picked photo on; AICutScreen starts with its intent. */
    private AICutScreen launch(File photo) {
        Intent intent = new Intent(context, CompositeGalleryScreen.class).putExtra("extra_feature_type", "AI_CUT");
        // setup() runs the gallery through create, start and resume, as a launched activity would
        // be.
        CompositeGalleryScreen gallery = Robolectric.buildActivity(CompositeGalleryScreen.class, intent).setup().get();
        gallery.finishWithPath(photo.getPath());
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        // The gallery must start the cut-out screen for result with request code 111; that intent
        // becomes the screen's launch intent.
        assertEquals(111, started.requestCode);
        controller = Robolectric.buildActivity(AICutScreen.class, started.intent).setup();
        return controller.get();
    }

    private void serveMask(int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for services.base.
        maskServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        maskServer.createContext("/", exchange -> {
            // Any path except the GrabcutImageMask endpoint gets a 404 with no body.
            if (!exchange.getRequestURI().getPath().endsWith("/GrabcutImageMask")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            uploadType = exchange.getRequestHeaders().getFirst("Content-Type");
            // The upload is read in full before the reply, so the client's write completes.
            exchange.getRequestBody().readAllBytes();
            // A length of -1 tells HttpServer that there is no body; a length of 0 would mean a
            // chunked reply.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        maskServer.start();
        System.setProperty("services.base", "http://localhost:" + maskServer.getAddress().getPort());
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number, so this counts the running
        // timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls through CategoryFlowTest.waitFor with a limit of 60_000.
        CategoryFlowTest.waitFor(done, 60_000);
    }
}
