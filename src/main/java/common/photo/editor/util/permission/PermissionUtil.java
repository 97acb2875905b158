/*
 * Starts the system settings screen for this app's own package; the uri is built as scheme
 * "package" with the package name, which is the form ACTION_APPLICATION_DETAILS_SETTINGS expects.
 */
package common.photo.editor.util.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's details page in the system settings, where a denied permission can be granted.
 */
public class PermissionUtil {

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
