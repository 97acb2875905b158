package com.km.waterfallframes.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.image.NotificationHelper;
import app.image.PrefsHelper;
import app.image.TimeUtils;
import app.wallpaper.data.FeatureResources;

import java.util.Calendar;

public class AlarmReceiverFeature extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only go on if at least a day has passed since the last notification
        long lastNotif = PrefsHelper.getLastNotifDate(context);
        if (!TimeUtils.isDaysElapsed(lastNotif, 1)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification
        Notification notif = NotificationHelper.buildFeatureNotification(context);

        // Update preferences
        Calendar calendar = Calendar.getInstance();
        int todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // Setting the day to its own value leaves the date unchanged; only the time fields below
        // move it.
        calendar.set(Calendar.DAY_OF_YEAR, todayOfYear);
        // Store today at 10:30 AM as the last notification date
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        // Stores 10:30 today regardless of when the alarm fired, so the next elapsed-day check
        // counts from that fixed time. Milliseconds are not reset.
        PrefsHelper.setLastNotifDate(context, calendar.getTimeInMillis());
        // Cycles through features: with 5 entries, index 4 wraps to 0. An empty array throws
        // ArithmeticException here.
        PrefsHelper.setFeatureIndex(context, (PrefsHelper.getFeatureIndex(context) + 1) % FeatureResources.features.length);
        Log.e("KM", "Updated feature index :" + PrefsHelper.getFeatureIndex(context));

        // Show the notification on the status bar
        notif.flags|= Notification.FLAG_AUTO_CANCEL;
        if (notif != null) {
            // The fixed id 1 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(1, notif);
        }
    }
}
