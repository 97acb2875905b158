/*
 * Reads and writes a few app settings in one private SharedPreferences file named by the app_name
 * string resource: a launch counter, a boolean image-provider flag that BitmapLoader sets, and a
 * colorize option index. Each method opens the same file from the given Context, so any Context of
 * the app sees the same values.
 */
package app.imaging;

import android.content.Context;
import android.content.SharedPreferences;

import app.resource.ids.StringIds;

public class AppPreferences {
    /**
     * Public and non-final, so reassigning it changes the key used by both getLaunchCount and
     * setLaunchCount.
     */
    public static String launchCountKey = "number_of_time_aiscreen_launch";

    public static int getLaunchCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(StringIds.app_name), Context.MODE_PRIVATE);
        // Returns 0 until setLaunchCount has stored a value.
        return sharedPreferences.getInt(launchCountKey, 0);
    }

    public static Boolean getImageProviderFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(StringIds.app_name), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("key_image_provider", false);
    }

    public static void setLaunchCount(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(StringIds.app_name), Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread before returning.
        sharedPreferences.edit().putInt(launchCountKey, count).commit();
    }

    public static void setImageProviderFlag(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(StringIds.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("key_image_provider", value);
        editor.commit();
    }

    public static int getColorizeOption(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(StringIds.app_name), Context.MODE_PRIVATE);
        return sharedPreferences.getInt("EXTRA_COLORIZE_OPTION_INDEX", 0);
    }
}
