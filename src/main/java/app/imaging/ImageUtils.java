/*
 * Static helpers with no shared state besides the app_name preferences file. The bitmap helpers
 * return new ARGB_8888 bitmaps and leave their inputs unchanged. The rest wrap preferences,
 * package lookup and a storage path.
 */
package app.imaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;

import app.resource.ids.StringIds;

import java.io.Closeable;
import java.io.File;

public class ImageUtils {

    public static Bitmap copyBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Returns a mutable ARGB_8888 copy, so callers can draw on or recycle it independently of
        // the input.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are printed and swallowed.
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second store of the AI cut usage count, beside AppPreferences' launch count.
     */
    public static String getSavedUsage(Context context) {
        // null until saveUsage has run.
        return prefs(context).getString("saved_usage", null);
    }

    public static void saveUsage(Context context, String usage) {
        prefs(context).edit().putString("saved_usage", usage).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(StringIds.app_name), Context.MODE_PRIVATE);
    }

    public static boolean isDecodeFailed(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    /**
     * w x h copy of src that keeps only the pixels where the mask, scaled to w x h, is not transparent.
     */
    public static Bitmap mergeMask(Bitmap src, Bitmap mask, int w, int h) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect dst = new Rect(0, 0, w, h);
        // Both draws stretch the whole bitmap to w x h; src is drawn first to fill the
        // destination.
        canvas.drawBitmap(src, null, dst, null);
        Paint paint = new Paint();
        // DST_IN keeps the drawn photo scaled by the mask's alpha: opaque mask pixels keep it,
        // alpha 128 halves it, and transparent ones clear it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, null, dst, paint);
        return result;
    }

    /**
     * Copy of the bitmap with the color laid over it at 1/level opacity (a dimmed preview).
     */
    public static Bitmap applyColorFilter(Bitmap bitmap, int level, int color) {
        Bitmap result = copyBitmap(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        // Level 1 paints fully opaque, 2 gives alpha 127 and 4 gives 63; levels below 1 count as
        // 1.
        paint.setAlpha(255 / Math.max(level, 1));
        new Canvas(result).drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        return result;
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // A lookup with no flags only tests existence; NameNotFoundException means the package
            // is not installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * DCIM/<app_name>, the same folder that Android Q+ saves reach through MediaStore.
     */
    public static File getSaveDirectory(Context context) {
        // Only builds the path; the folder is not created here.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), context.getString(StringIds.app_name));
    }

    /**
     * Same-orientation copy: callers save and then recycle it, which keeps the editor's bitmap intact.
     */
    public static Bitmap mirrorBitmap(Bitmap bitmap) {
        return copyBitmap(bitmap);
    }
}
