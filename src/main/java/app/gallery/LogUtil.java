package app.gallery;

import android.util.Log;

public class LogUtil {
	/**
	 * Below method display error logs
	 * 
	 * @param className
	 * @param error
	 */
	public static void logError(Class<?> className, String error) {
		// get tag for log
		String tag = className.getSimpleName();
		// A null message is dropped without logging. A null class throws before this check.
		if (tag != null && error != null) {
			// display message in log
			Log.e(tag, error);
		}
	}
}
