/*
 * Opens the free-credit page and the credits screen with a CreditsSource in the fromWhere extra,
 * which picks the variant the page shows. Each of the two helpers waits for a remotely supplied
 * text to exist, builds the activity and then runs the main looper's posted work. The tests follow
 * the first page's button to the credits screen, press the out-of-app alert's neutral button and
 * look for a scheduled alarm, and check the credits screen's labels and pack list with a Play
 * billing service registered. The last test rebuilds the credits screen from the reminder
 * notification's tap intent.
 */
package com.zalrano.lion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.apps.framework.sub.AlertController;
import com.tormerio.virtualcurrency.freecredit.FreeEarnBroadcastReceiver;
import com.zalrano.lion.setting.CreditsActivity;
import com.zalrano.lion.setting.CreditsSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-credit page and the credits screen: the first page leads to the credits screen;
 * the out-of-app alert's "later" re-arms the reminders; the credits screen's buttons and packs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class EarnCreditPageTest {

    private static EarnCreditPageActivity open(CreditsSource source) {
        // Polls up to 10 s for the PageGetButton text, so the assertions below compare against
        // loaded text rather than a null.
        LionTestApp.waitFor(() -> LionUtils.getFreeDollarText("PageGetButton") != null, 10000);
        EarnCreditPageActivity page = Robolectric.buildActivity(EarnCreditPageActivity.class,
                new Intent().putExtra("fromWhere", source)).setup().get();
        // idle runs whatever the activity posted to the main looper during setup before any view
        // or dialog is inspected.
        LionTestApp.idle();
        return page;
    }

    @Test
    public void firstPageGetOpensTheCredits() {
        EarnCreditPageActivity page = open(CreditsSource.FROM_EARN_FIRST_PAGE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_earn_free_first_page).getVisibility());
        assertEquals(LionUtils.getFreeDollarText("FirstPageContent"),
                ((TextView) page.findViewById(R.id.tv_first_page_message)).getText().toString());
        page.findViewById(R.id.tv_enter_offerwall_first_page).performClick();
        Intent credits = shadowOf(page).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
        // The source the page was opened with is passed on unchanged to the credits screen.
        assertEquals(CreditsSource.FROM_EARN_FIRST_PAGE, credits.getSerializableExtra("fromWhere"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void outOfAppAlertLaterSchedulesTheReminders() {
        EarnCreditPageActivity page = open(CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_STYLE1);
        // This style opens an AlertDialog by itself, so no click is needed before fetching the
        // latest dialog.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(LionUtils.getFreeDollarText("AlertContent"), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        LionTestApp.idle();
        assertTrue(page.isFinishing());
        // Only checks that some alarm is scheduled, not which intent it fires.
        assertNotNull(shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    private static ActivityController<CreditsActivity> openCredits(Intent intent) {
        LionTestApp.waitFor(() -> LionUtils.getFreeDollarText("NotificationContent") != null, 10000);
        ActivityController<CreditsActivity> credits = Robolectric.buildActivity(CreditsActivity.class, intent).setup();
        LionTestApp.idle();
        return credits;
    }

    /** The credits screen labels its video and offer-wall buttons; Buy, with Google Play on the phone, offers every pack. */
    @Test
    public void creditsScreenLabelsItsButtonsAndBuyOffersThePacks() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering a service under the Play package with the billing bind action makes an
        // intent for that action resolve on the package manager, which is how the test puts Google
        // Play on the phone.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        CreditsActivity credits = openCredits(new Intent().putExtra("fromWhere", CreditsSource.FROM_SETTINGS_EARN)).get();
        assertEquals("Watch a video", ((TextView) credits.findViewById(R.id.credits_video_text)).getText().toString());
        assertEquals("Free offers", ((TextView) credits.findViewById(R.id.credits_offerwall_text)).getText().toString());

        credits.findViewById(R.id.credit_purchase_credits).performClick();
        AlertDialog packs = (AlertDialog) ShadowDialog.getLatestDialog();
        // Five entries are expected in the pack picker's list adapter.
        assertEquals(5, packs.getListView().getAdapter().getCount());
    }

    /** After Home on the credits screen the out-of-app reminder is still posted, and its tap opens the credits screen from it. */
    @Test
    public void reminderAfterTheCreditsScreenWasLeftOpensItFromTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<CreditsActivity> credits = openCredits(new Intent().putExtra("fromWhere", CreditsSource.FROM_SETTINGS_EARN));
        // Pausing and stopping without destroying leaves the activity as Home would: still created
        // but not in front.
        credits.pause().stop();
        // the app is in the background, past its first sign-up
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("first_account_created", true).commit();
        AlertController.enableAlerts();
        // The receiver is invoked directly with the reminder action instead of through an alarm
        // firing.
        new FreeEarnBroadcastReceiver().onReceive(app, new Intent("com.zalrano.lion.FreeEarnDialog.clickno.outapp"));

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The saved intent of the notification's content PendingIntent is what a tap would
        // deliver.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_NOTIFICATION, tap.getSerializableExtra("fromWhere"));
        // Building the credits screen from that intent and idling must finish without an
        // exception; no further assertion is made.
        openCredits(tap);
    }
}
