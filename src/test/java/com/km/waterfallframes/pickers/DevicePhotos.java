/*
 * Stands in for the MediaStore images provider. install copies three stub images into a directory,
 * registers a content stream for each photo's Uri and installs the provider under MediaStore's
 * authority. query builds a MatrixCursor with only the requested columns, one row per entry of
 * files, optionally filtered by album bucket. It keeps that cursor in last so tests can check the
 * caller closed it. uri, the _ID column and files share one index scheme, so photo i always has id
 * i+1.
 */
package com.km.waterfallframes.pickers;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.km.waterfallframes.CategoryFlowTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** MediaStore's image table for the tests: three photo files, newest first, in the albums Camera (2) and Trips (1). */
public class DevicePhotos extends ContentProvider {

    /**
     * NAMES and ALBUMS are parallel arrays; entry i gives both the stub file name and its album.
     */
    static final String[] NAMES = {"lake-mountain", "forest-path", "desert-dune"};
    static final String[] ALBUMS = {"Camera", "Camera", "Trips"};
    /**
     * Reassigned by every install, so a test may replace it, for example with an empty array,
     * without affecting later tests.
     */
    static File[] files;
    /**
     * Holds only the most recent cursor; earlier ones are not tracked.
     */
    static Cursor last;

    /** Copies the photos into dir and registers this provider for MediaStore's authority. */
    static File[] install(File dir) throws Exception {
        files = new File[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            files[i] = new File(dir, NAMES[i] + ".png");
            // REPLACE_EXISTING lets install run again into the same directory.
            Files.copy(new File("stubs/server/data/images/" + NAMES[i] + ".png").toPath(), files[i].toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Copied into a local so the lambda captures this iteration's file.
            File file = files[i];
            // each photo's content Uri opens its file (the stream a picker app would hand over)
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri(i), () -> {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    // The supplier cannot throw checked exceptions, so IOException is rethrown
                    // unchecked.
                    throw new UncheckedIOException(e);
                }
            });
        }
        // Registered after the loop, so queries see the fully built files array.
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        return files;
    }

    static Uri uri(int i) {
        // Photo index 0 gets id 1; for example uri(2) ends in "/3", matching the _ID value of the
        // third row.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i + 1));
    }

    /** Runs the main looper until the condition holds (background tasks and the server answer meanwhile). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        CategoryFlowTest.waitFor(condition, 6_000);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.length; i++) {
            // The bucket id is the decimal string of the album name's hashCode, so both Camera
            // rows share one bucket.
            String bucket = String.valueOf(ALBUMS[i].hashCode());
            // Any non-null selection is treated as a bucket filter on args[0]; a null selection
            // returns every photo.
            if (selection != null && !bucket.equals(args[0])) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Images.Media.DATA: row[c] = files[i].getAbsolutePath(); break;
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = ALBUMS[i]; break;
                    case MediaStore.Images.Media.BUCKET_ID: row[c] = bucket; break;
                    // Columns the switch does not know are filled with 0, so each row still
                    // matches the projection's length.
                    default: row[c] = 0;
                }
            }
            cursor.addRow(row);
        }
        // Remembers the cursor for the isClosed checks.
        return last = cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports PNG, matching the stub files.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates change nothing and return null or 0.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
