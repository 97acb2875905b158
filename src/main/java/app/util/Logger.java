/*
 * Logs an error under the given class's simple name as the tag, skipping null messages.
 */
package app.util;

import android.util.Log;

public class Logger {
	public static void logError(Class<?> c, String message) {
		String TAG = c.getSimpleName();
		if (TAG != null && message != null) {
			Log.e(TAG, message);
		}
	}
}
