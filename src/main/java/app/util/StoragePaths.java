/*
 * Builds three directory path strings under the app's external Pictures folder; it does not create
 * the directories.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import com.km.waterfallframes.R;

import java.io.File;

public class StoragePaths {

	public final String dexatiDir;
	public final String recentPicksDir;
	public final String backgroundDir;

	public StoragePaths(Context context) {
		// With a Pictures folder /P and app name A this gives /P/dexati/A/.background, and
		// recentPicksDir becomes /P/dexati/A/.RecentPicks.
		this.backgroundDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "dexati"
				+ File.separator + context.getString(R.string.app_name) + File.separator + ".background";

		this.dexatiDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "dexati";

		this.recentPicksDir = dexatiDir + File.separator + context.getString(R.string.app_name) + File.separator
				+ ".RecentPicks";
	}

	public static StoragePaths create(Context context) {
		return new StoragePaths(context);
	}
}
