/*
 * Tells whether an Activity, a Context or a Fragment's host Activity is still usable, so callers
 * can skip UI work after the screen has gone away.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

public class ActivityUtils {

	public static boolean isActivityAlive(Activity activity) {
		if (activity == null) {
			return true;
		}

		boolean isAlive = true;
		// Before API 17 Activity.isDestroyed does not exist, so only isFinishing can be checked
		// there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isAlive = !activity.isFinishing();
		} else {
			isAlive = !activity.isFinishing() && !activity.isDestroyed();
		}
		return isAlive;
	}

	public static boolean isContextAlive(Context context) {
		if (context == null) {
			return true;
		}

		if (!(context instanceof Activity)) {
			return true;
		}

		return isActivityAlive((Activity) context);
	}

	public static boolean isFragmentAlive(Fragment fragment) {
		if (fragment == null) {
			return true;
		}

		return isActivityAlive(fragment.getActivity());
	}

}
