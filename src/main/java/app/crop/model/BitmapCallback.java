/*
 * Receives the result of a bitmap load; the bitmap can be null.
 */
package app.crop.model;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
