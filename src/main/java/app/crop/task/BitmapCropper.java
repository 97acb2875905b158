/*
 * Decodes, clips, flips, rotates and scales bitmaps for cropping, and writes results to a content
 * Uri. cropFromUri decodes the whole image, turns an explicit rectangle into corner points and
 * hands off to cropFromBitmap. cropFromBitmap does all the geometry in one Matrix pass through
 * Bitmap.createBitmap.
 */
package app.crop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap work of the crop tasks. points are the 8 coordinates of the crop corners in the source;
 * the region is flipped left to right (if flip), then rotated; reqWidth/reqHeight 0 keep its size.
 */
public final class BitmapCropper {

    private BitmapCropper() {
    }

    /**
     * Decodes the uri and crops it; a cropWidth x cropHeight rectangle at cropX, cropY, when given,
     * replaces points.
     */
    public static Bitmap cropFromUri(Context context, Uri uri, float[] points, int reqWidth, int cropX, int cropY,
                                     boolean flip, int rotation, int reqHeight, int cropWidth, int cropHeight,
                                     boolean allowCrop, boolean allowSave) throws IOException {
        Bitmap source;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in);
        }
        // decodeStream returns null for data it cannot read; that surfaces as an IOException
        // rather than a null bitmap.
        if (source == null) throw new IOException("Cannot decode " + uri);
        if (cropWidth > 0 && cropHeight > 0) {
            // Corners go clockwise from top-left: cropX 10, cropY 20 and 100 x 50 give 10,20
            // 110,20 110,70 10,70.
            points = new float[]{cropX, cropY, cropX + cropWidth, cropY, cropX + cropWidth, cropY + cropHeight, cropX, cropY + cropHeight};
        }
        return cropFromBitmap(source, points, reqWidth, flip, rotation, reqHeight, allowCrop, allowSave);
    }

    /**
     * Without allowCrop the whole bitmap is taken. With allowSave the result is always a new bitmap,
     * so saving and recycling it leaves the source alone.
     */
    public static Bitmap cropFromBitmap(Bitmap bitmap, float[] points, int reqWidth, boolean flip, int rotation,
                                        int reqHeight, boolean allowCrop, boolean allowSave) {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (allowCrop && points != null) {
            // The bounding box of all corners is used, so a rotated quadrilateral crops to its
            // enclosing rectangle; intersect also clips that box to the bitmap.
            RectF bounds = new RectF(points[0], points[1], points[0], points[1]);
            for (int i = 2; i < points.length; i += 2) bounds.union(points[i], points[i + 1]);
            if (!rect.intersect(bounds)) throw new IllegalArgumentException("Crop outside the image");
        }
        int x = Math.round(rect.left), y = Math.round(rect.top);
        // Rounded edges are clamped to the bitmap, and width and height are kept at least 1, as
        // createBitmap rejects an empty region.
        int w = Math.max(1, Math.min(Math.round(rect.right), bitmap.getWidth()) - x);
        int h = Math.max(1, Math.min(Math.round(rect.bottom), bitmap.getHeight()) - y);
        Matrix matrix = new Matrix();
        matrix.setScale(flip ? -1 : 1, 1);
        matrix.postRotate(rotation);
        if (reqWidth > 0 && reqHeight > 0) {
            // At 90 or 270 degrees the output's width comes from the region's height: w 400, h
            // 200, rotation 90 and a request of 100 x 200 scale both axes by 0.5.
            boolean turned = Math.abs(rotation) % 180 == 90;
            matrix.postScale((float) reqWidth / (turned ? h : w), (float) reqHeight / (turned ? w : h));
        }
        Bitmap result = Bitmap.createBitmap(bitmap, x, y, w, h, matrix, true);
        // createBitmap may hand back the source itself when nothing changes, so a copy is made in
        // that case.
        if (allowSave && result == bitmap) result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return result;
    }

    public static void writeBitmapToUri(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format, int quality) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null || !bitmap.compress(format, quality, out)) throw new IOException("Cannot write " + uri);
        }
    }
}
