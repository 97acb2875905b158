/*
 * Reads and writes three settings, an interval, a category string that WallpaperLoader treats as a
 * file path, and a reload flag, in a SharedPreferences file named after the app_name string.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.waterfallframes.R;

public class AppPrefs {

	/**
	 * Returned by getInterval until setInterval stores a value; changing this field also changes
	 * what an unset preference reads as.
	 */
	public static int defaultInterval = 3000;

	public static int getInterval(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		return sharedPref.getInt("INTERVAL", defaultInterval);
	}

	public static void setInterval(Context context, int value) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("INTERVAL", value);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		editor.commit();
	}

	public static String getCategory(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		// Null until setCategory has stored a value.
		return sharedPref.getString("CATEGORY", null);
	}

	public static void setCategory(Context context, String value) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("CATEGORY", value);
		editor.commit();
	}

	public static boolean isReload(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		// Defaults to false when the flag was never set.
		return sharedPref.getBoolean("Reload", false);
	}

	public static void setReload(Context context, boolean value) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("Reload", value);
		editor.commit();
	}
}
