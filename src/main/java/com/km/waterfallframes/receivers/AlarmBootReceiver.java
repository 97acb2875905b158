package com.km.waterfallframes.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.image.AlarmScheduler;

/**
 * BroadcastReceiver: schedules the alarm again when a broadcast is received.
 */
public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast delivered here reschedules the daily alarm; the intent action is not
        // checked.
        AlarmScheduler.scheduleDailyAlarm(context);
    }
}
