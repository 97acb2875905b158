/*
 * A fake MediaStore provider, plus helpers shared by the editor tests. Once install has registered
 * it under MediaStore.AUTHORITY, app code that inserts a media row gets a uri from insert, writes
 * that row through openFile and can remove it with delete. The static files map links each row uri
 * to its file, so a test can find what was saved. install must run before each test that saves,
 * because it clears that map. The other static helpers write PNGs, send touches, render views and
 * compare colours.
 */
package com.km.waterfallframes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * MediaStore for the editor tests, as a device keeps it: an insert names a file under its RELATIVE_PATH
 * on external storage, the row's stream writes that file and a delete removes it. Plus touch and image helpers.
 */
public class SavedPictures extends ContentProvider {
    /**
     * Maps each row uri to its file. It is static so tests can look up a saved row's file, and
     * install clears it.
     */
    static final Map<Uri, File> files = new HashMap<>();

    static void install() {
        files.clear();
        // one storage root, as on a device (Robolectric keeps the public folders apart from it)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // From here on, resolver calls to the MediaStore authority reach this class.
        Robolectric.setupContentProvider(SavedPictures.class, MediaStore.AUTHORITY);
    }

    /** A copy of one of the replacement server's photos, as a downloaded file. */
    static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // The source path is relative to the directory the tests run in. An existing copy is
        // overwritten.
        Files.copy(new File("stubs/server/data/images/" + name + ".png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /**
     * Writes the bitmap as name.png in the cache dir and returns that file.
     */
    public static File png(Bitmap bitmap, String name) throws Exception {
        return png(bitmap, new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png"));
    }

    static File png(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so pixels read back exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant. The event is recycled once dispatched, so
        // the view must not keep a reference to it.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A still press held past the long-press time, then lifted. */
    static void longPress(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // One second is past the system long-press timeout, so the long press fires while the
        // finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * xy holds x,y pairs. The first pair is the down point, each later pair a move, and the up
     * repeats the last pair. The array must hold an even number of values, at least two.
     */
    static void stroke(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Renders the view at its current laid-out size. A view with zero width or height makes
     * createBitmap throw.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Sums the absolute red, green and blue differences and ignores alpha. For example, 0xFF0000
     * against 0xF80500 gives 7 + 5 + 0 = 12.
     */
    static boolean near(int a, int b, int tolerance) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) <= tolerance;
    }

    /**
     * Names the file RELATIVE_PATH/DISPLAY_NAME under the storage root set in install, creating
     * the parent folders. A failure to create them fails the test at once. It writes nothing
     * itself.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(Environment.getExternalStorageDirectory(),
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        // Row ids are the map size plus one, so the first insert gets 1 and the next 2.
        Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
        files.put(row, file);
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // MODE_CREATE is added so that writing can create the file that insert only named.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns 1 only if the row was known and its file was deleted. An unknown uri returns 0.
        File file = files.remove(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Queries return no cursor, so app code here cannot read rows back.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Every row reports JPEG, whatever was written to it.
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
