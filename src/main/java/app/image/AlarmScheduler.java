/*
 * Schedules a repeating daily broadcast to AlarmReceiverFeature, first firing at the next 10:30
 * local time.
 */
package app.image;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.km.waterfallframes.receivers.AlarmReceiverFeature;

import java.util.Calendar;

/**
 * Requests the daily feature alarm at 10:30. The same PendingIntent is used every time, so calling
 * this on every start replaces the alarm instead of adding another.
 */
public class AlarmScheduler {

    private static final int REQUEST_CODE = 1030;

    public static void scheduleDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
                new Intent(context, AlarmReceiverFeature.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        // If 10:30 today is already past or is right now, the first alarm moves to tomorrow:
        // called at 11:00, it first fires at 10:30 the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // RTC does not wake a sleeping device, and inexact repeating lets the system shift
        // delivery to batch alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
