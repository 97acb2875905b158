/*
 * Creates the notification channel when the platform needs one. It then builds, without posting, a
 * notification whose text is the features string picked by PrefsHelper's feature index.
 */
package app.image;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.km.waterfallframes.R;
import com.km.waterfallframes.SplashScreen;

import app.wallpaper.data.FeatureResources;

/**
 * Builds the daily notification for the feature at the stored feature index; a tap opens the app.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "features";

    public static Notification buildFeatureNotification(Context context) {
        // Channels exist from Android O on; creating one that already exists with the same values
        // does nothing, so this runs on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // features holds string resource ids, and the stored index, 0 by default, must lie within
        // its bounds.
        int feature = FeatureResources.features[PrefsHelper.getFeatureIndex(context)];
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashScreen.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(feature))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
