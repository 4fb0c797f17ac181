/*
 * Runs the free-credit out-of-app reminder receiver again and again while the app is in the
 * background, and checks its show limit. Static singletons are cleared by reflection, remote
 * config is loaded and awaited, and the limit is read from that config. Each round then posts at
 * most one notification and stores the next reminder time in preferences. At the end the alarm
 * manager must hold an alarm for the reminder's own action and package.
 */
package com.tormerio.virtualcurrency.freecredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrino.tiger.SdkTestSupport;
import com.tormerio.apps.framework.sub.AlertController;
import com.tormerio.remote.config.RemoteConfigListener;
import com.tormerio.remote.config.RemoteConfigManager;
import com.zalrano.lion.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Free-credit reminders: an out-of-app reminder notifies and re-arms its alarms until the show limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeCreditReminderTest {

    @Test
    public void outOfAppReminderNotifiesAndRearmsUntilTheLimit() throws Exception {
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        // Setting the static instance fields to null means the getInstance and init calls below
        // start from an unset field, not from an object an earlier test in this JVM left behind.
        for (Field field : new Field[]{NotificationHelper.class.getDeclaredField("instance"),
                CreditDialogManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        CountDownLatch configured = new CountDownLatch(1);
        RemoteConfigManager.getDefault().loadConfig("http://cdn.example/android/configs/config-app-1.1.3.ini", "config.ini", null,
                new RemoteConfigListener() {
                    public void onRefreshed(boolean success) {
                        // The latch is released on any refresh result, so a failed load still
                        // passes the await and only shows up later at the maxTimes check.
                        configured.countDown();
                    }

                    public void onDataChanged() {
                    }

                    public void onRefreshStarted() {
                    }
                });
        assertTrue(configured.await(20, TimeUnit.SECONDS));
        NotificationHelper.getInstance(app);
        CreditDialogManager.init(app);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("first_account_created", true).commit();
        // The app is in the background.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The limit is read with a default of 0, so the following assertion fails if the loaded
        // config does not supply a positive value.
        int maxTimes = RemoteConfigManager.getDefault().getInt(0, "Application", "Promotion", "OfferWallOptimize",
                "FreeDollarMonthly", "NonePayingUser", "OutOfAppMaxTimes");
        assertTrue(maxTimes > 0);

        // Runs one round past the limit: with maxTimes 3, rounds 1 to 3 expect one notification
        // each and round 4 expects none.
        for (int shown = 1; shown <= maxTimes + 1; shown++) {
            // Each reminder comes in a new session, which lets alerts show again.
            AlertController.enableAlerts();
            // Clearing first makes the count below reflect only this round's notification.
            notifications.cancelAll();
            new FreeEarnBroadcastReceiver().onReceive(app, new Intent("com.zalrano.lion.FreeEarnDialog.clickno.outapp"));
            boolean withinLimit = shown <= maxTimes;
            assertEquals("reminder " + shown, withinLimit ? 1 : 0, shadowOf(notifications).getAllNotifications().size());
            // The next reminder is armed only while shows are left.
            long next = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getLong("clickNoOutAppInterval", 0);
            // The stored time must lie in the future only while shown < maxTimes; with maxTimes 3
            // that is rounds 1 and 2, and a missing key reads as 0, which counts as not armed.
            assertEquals("reminder " + shown, shown < maxTimes, next > System.currentTimeMillis());
        }
        boolean armed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The |= keeps the flag true once any scheduled alarm carries the reminder action
            // aimed at this package.
            armed |= "com.zalrano.lion.FreeEarnDialog.clickno.outapp".equals(intent.getAction())
                    && app.getPackageName().equals(intent.getPackage());
        }
        assertTrue(armed);
    }
}
