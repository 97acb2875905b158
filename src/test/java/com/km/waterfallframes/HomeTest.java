/*
 * Robolectric tests for the app's entry path: the splash screen's hand-off to MainActivity, the
 * home screen's share, privacy and drawer controls, the storage-permission denial path, and the
 * daily alarm and feature notification. Each test starts from a fresh application. Within one
 * test, though, launches and scheduling calls build on each other, and the launch-count and alarm
 * tests depend on that. Asynchronous work is driven by idling the main looper, so each assertion
 * follows the idle that lets the awaited step run.
 */
package com.km.waterfallframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.km.waterfallframes.receivers.AlarmReceiverFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.image.AlarmScheduler;
import app.image.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The package name built from this application appears in both the share text and the settings
     * uri checked below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the single activity the splash started, and fails if it started two or left itself
     * open.
     */
    private Intent launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Runs the looper six seconds ahead so the splash's delayed hand-off has fired.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A second pending start would mean the hand-off ran twice.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void launcherOpensMainActivityOnceOnFirstAndLaterLaunches() {
        // The launch-number extra counts launches, so the first pass expects 1 and the second 2.
        // The count must survive across splash instances for the second pass to see 2.
        for (int launch = 1; launch <= 2; launch++) {
            Intent next = launch();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(launch, next.getIntExtra("launchNumber", 0));
        }
    }

    @Test
    public void backingOutOfALaterLaunchesSplashOpensNothing() {
        // The first launch is used up here, so the splash built next is a later launch.
        launch();
        // This splash is only created, never resumed, and is backed out of before its delay ends.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        splash.onBackPressed();
        // Idling past the delay shows the pending hand-off was dropped, not just put off.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void shareAppSendsStoreLinkInChooser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent. Its text must hold the store-link prefix, this
        // package name and a referrer parameter, in that order.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.share_link) + app.getPackageName() + "&referrer="));

        main.findViewById(R.id.tv_privacy).performClick();
        // Only the action of the privacy intent is checked, not its uri.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void infoIconTogglesDrawerAndBackClosesItFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // android.R.id.home is the toolbar's navigation item, which the activity answers by
        // toggling the drawer.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Without settling, the drawer is still mid-slide and isDrawerOpen reads false.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // With the drawer open, back only closes it and leaves the activity running. The second
        // back, with the drawer closed, finishes it.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Runs the drawer's slide animation, which Robolectric draws no frames for. */
    private static void settle(DrawerLayout drawer) {
        // Forty 16 ms frames advance about 640 ms in all, and computeScroll steps the drawer's
        // slide once per frame.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void deniedStoragePermissionOffersAppSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same request code is passed back below with a denial.
        main.requestStoragePermission(444);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        main.onRequestPermissionsResult(444, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The snackbar is posted through the looper, so its action view exists only after an idle.
        ShadowLooper.idleMainLooper();
        TextView action = main.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(main.getString(R.string.goToPermissionSetting), action.getText().toString());
        action.performClick();
        // The action opens this app's own details page, whose uri is "package:" plus the package
        // name.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void dailyAlarmIsSetOnceHoweverOftenScheduled() {
        // MainActivity is set up first, as on a real start, and scheduling then runs twice more.
        // However many requests there are, only one alarm may be registered, repeating at
        // INTERVAL_DAY.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmScheduler.scheduleDailyAlarm(app);
        AlarmScheduler.scheduleDailyAlarm(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    @Test
    public void featureNotificationIsPostedAtMostOnceADay() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two broadcasts in a row must post one notification and advance the stored feature index
        // once, to 1.
        new AlarmReceiverFeature().onReceive(app, new Intent());
        new AlarmReceiverFeature().onReceive(app, new Intent());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(1, PrefsHelper.getFeatureIndex(app));
        // The posted notification has id 1 and must carry a tap intent.
        assertNotNull(shadowOf(manager).getNotification(1).contentIntent);
    }
}
