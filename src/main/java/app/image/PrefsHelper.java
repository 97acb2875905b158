/*
 * Static getters and setters over one SharedPreferences file, each tied to a fixed key; every
 * setter commits synchronously.
 */
package app.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.waterfallframes.R;

/**
 * Notification, collection-cache and recent-pick values, kept in the preferences file named
 * after app_name.
 */
public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        // Resolved on each call; the file name is the app_name string, so any code opening the
        // same name shares these keys.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** Recent picks, joined with "#@"; null when none were saved. */
    public static String getRecentImagePath(Context context) {
        return prefs(context).getString("RECENT_IMAGE_PATH", null);
    }

    public static void setRecentImagePath(Context context, String value) {
        // commit blocks the calling thread until the value is written; its result is ignored.
        prefs(context).edit().putString("RECENT_IMAGE_PATH", value).commit();
    }

    public static long getLastNotifDate(Context context) {
        // 0 means no notification date was stored.
        return prefs(context).getLong("LAST_NOTIF_DATE", 0);
    }

    public static void setLastNotifDate(Context context, long value) {
        prefs(context).edit().putLong("LAST_NOTIF_DATE", value).commit();
    }

    public static int getFeatureIndex(Context context) {
        // The default of 0 is a valid index for NotificationHelper's features lookup.
        return prefs(context).getInt("FEATURE_INDEX", 0);
    }

    public static void setFeatureIndex(Context context, int value) {
        prefs(context).edit().putInt("FEATURE_INDEX", value).commit();
    }

    public static long getLastCollectionsDate(Context context) {
        // 0 when never stored.
        return prefs(context).getLong("LAST_COLLECTIONS_DATE", 0);
    }

    public static void setLastCollectionsDate(Context context, long value) {
        prefs(context).edit().putLong("LAST_COLLECTIONS_DATE", value).commit();
    }
}
