/*
 * Holds the cropper's static helpers, with no state shared between them. An activity starts the
 * system picker with request code 200, reads the picked uri back, and may check whether that uri
 * still needs the storage permission. A crop screen's reply becomes an ActivityResult, and a
 * finished bitmap can be masked to an oval.
 */
package com.km.waterfallframes.cropperlibrary.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import java.io.InputStream;

/** Static helpers of the cropper: oval result, picked-image uri, picker start, crop-screen result. */
public final class CropImage {

    private CropImage() {
    }

    /** A copy of the bitmap with everything outside its inscribed oval transparent. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // The copy is ARGB_8888 so that the pixels outside the oval can hold alpha 0.
        Bitmap oval = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The oval is drawn first, so its pixels are the only ones with alpha in the copy.
        canvas.drawOval(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        // SRC_IN keeps each source pixel only where the destination already has alpha, so the
        // bitmap shows through the oval and the rest stays transparent; swapping the two draws
        // would lose the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return oval;
    }

    /** The result a crop screen sent back: its data uri and an "error" extra. */
    public static ActivityResult getActivityResult(Intent data) {
        // A null intent still gives a result object, with both the uri and the error null, so
        // callers never get null back.
        return data == null ? new ActivityResult(null, null)
                : new ActivityResult(data.getData(), (Exception) data.getSerializableExtra("error"));
    }

    public static Uri getPickedImageUri(Context context, Intent data) {
        return data == null ? null : data.getData();
    }

    /** True when the uri cannot be read yet and the storage permission is not granted. */
    public static boolean needsReadPermission(Context context, Uri uri) {
        // With the permission granted there is nothing to ask for, and the uri is not opened at
        // all.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Otherwise the uri is opened once as a probe. A stream that opens means it can already be
        // read; try-with-resources closes it at once.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null;
        } catch (Exception e) {
            // Any failure to open, such as a missing grant or a bad uri, counts as needing the
            // permission.
            return true;
        }
    }

    /** Opens the system image picker for request 200. */
    public static void startImagePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), 200);
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Exception getError() {
            return error;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
