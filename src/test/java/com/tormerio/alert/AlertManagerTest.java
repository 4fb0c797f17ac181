/*
 * Drives AlertManager end to end. The shipped alerts.ini is parsed into a map and edited per test.
 * publishAndShow writes that map back as an XML plist, publishes it on ConfigService and loads it
 * through initAndLoad with FrameworkApp's listener; the test then inspects the latest dialog
 * shown. setUp starts the SDK, makes a fresh Activity the current one, and resets
 * MessageAlertManager.cacheKey and SessionState.alertShown. The first test covers message
 * priority, button actions and remembering shown messages; the second ties the rate alert to the
 * credit sweet point from the remote config and to the never-again preference.
 */
package com.tormerio.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrino.tiger.SdkTestSupport;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.remote.config.RemoteConfigListener;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.session.SessionState;
import com.tormerio.util.AppContext;
import com.tormerio.util.PlistParser;
import com.tormerio.util.Prefs;
import com.tormerio.virtualcurrency.VirtualCurrencyImpl;
import com.tormerio.virtualcurrency.api.CurrencyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ConfigService;

/** Alerts: loaded from the alerts server for FrameworkApp, shown by their rules, buttons acted on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertManagerTest {
    private static final String PATH = "/android/alerts/app-1.1.3-alerts.ini";

    private Activity activity;
    /**
     * Raw map of the shipped file, parsed again in every setUp, so one test's edits never reach
     * another.
     */
    private HashMap alerts;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.activityContext = AppContext.activity = activity;
        MessageAlertManager.cacheKey = "HSMessageAlerts";
        SessionState.alertShown = false;
        alerts = PlistParser.parse(new FileInputStream("src/main/assets/alerts.ini"));
    }

    /**
     * Walks nested maps from "Data" down the given keys; with no keys it returns "Data" itself,
     * and a missing key yields null, which fails at the next step.
     */
    private Map data(String... path) {
        Map map = (Map) alerts.get("Data");
        for (String key : path) {
            map = (Map) map.get(key);
        }
        return map;
    }

    /**
     * A button entry; "URL" is left out entirely when url is null.
     */
    private static HashMap action(String text, int type, String url) {
        HashMap action = new HashMap();
        action.put("Text", text);
        action.put("Type", type);
        if (url != null) {
            action.put("URL", url);
        }
        return action;
    }

    /**
     * Valid from one day before now to one day after, with an "Open" action of type 2 pointing at
     * a URL that ends in the id and a "Close" action of type 1.
     */
    private static HashMap message(String id, int priority, String title) {
        HashMap alert = new HashMap();
        alert.put("ID", id);
        alert.put("Priority", priority);
        alert.put("Title", title);
        alert.put("Body", "News for you");
        alert.put("DateStart", new Date(System.currentTimeMillis() - 86400000L));
        alert.put("DateEnd", new Date(System.currentTimeMillis() + 86400000L));
        alert.put("Actions", new ArrayList(Arrays.asList(action("Open", 2, "http://apps.example/news/" + id), action("Close", 1, null))));
        return alert;
    }

    /** Publishes the alerts and lets FrameworkApp load them and show what its rules pick. */
    private AlertDialog publishAndShow() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written as an XML plist and published, so the map edits reach AlertManager through the
        // server.
        PropertyListParser.saveAsXML(NSObject.fromJavaObject(alerts), out);
        ConfigService.publish(PATH, out.toByteArray());
        // Dismissing and resetting first means getLatestAlertDialog can only return a dialog from
        // this load.
        AlertManager.getInstance().dismissAlerts();
        ShadowAlertDialog.reset();
        AlertManager.getInstance().initAndLoad("http://cdn.example" + PATH, "alerts.ini", FrameworkApp.reportMarketInfo());
        // Waits up to 200 × 20 ms, about 4 s; the result is null when nothing showed, which the
        // rate test relies on.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void messageAlertsShowByPriorityOnceAndTheirButtonsAct() throws Exception {
        data("MessageAlert").put("low", message("low", 1, "Older news"));
        // Priority 5 beats 1, so "Big news" shows first.
        data("MessageAlert").put("high", message("high", 5, "Big news"));

        AlertDialog dialog = publishAndShow();
        assertEquals("Big news", shadowOf(dialog).getTitle().toString());
        // The positive button is the "Open" action: it must start ACTION_VIEW on that message's
        // URL.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://apps.example/news/high", opened.getDataString());

        // The shown one is remembered, so the next session shows the other.
        assertEquals("Older news", shadowOf(publishAndShow()).getTitle().toString());
    }

    @Test
    public void rateAlertNeedsTheCreditSweetPointAndNoThanksEndsIt() throws Exception {
        Map conditions = (Map) data("RateAlert", "Conditions").get("Default");
        // Zero use thresholds leave the credit balance as the only condition under test.
        conditions.put("DaysFromFirstUse", 0);
        conditions.put("AccumulatedUseTime", 0);
        conditions.put("UseCount", 0);
        // Cleared so an earlier "No, thanks" cannot hide the alert.
        Prefs.putBoolean("HSRateAlertNoPopUpForever", false);
        CountDownLatch configured = new CountDownLatch(1);
        RemoteConfigManager.getDefault().loadConfig("http://cdn.example/android/configs/config-app-1.1.3.ini", "config.ini", null,
                new RemoteConfigListener() {
                    public void onRefreshed(boolean success) {
                        configured.countDown();
                    }

                    public void onDataChanged() {
                    }

                    public void onRefreshStarted() {
                    }
                });
        // Waits up to 20 s for the remote config, which supplies RateSweetPoint.
        assertTrue(configured.await(20, TimeUnit.SECONDS));
        // Read with a default of 0; a positive value is required so that sweetPoint - 1 is a real,
        // lower balance.
        int sweetPoint = RemoteConfigManager.getDefault().getInt(0, "Application", "RateSweetPoint");
        assertTrue(sweetPoint > 0);
        VirtualCurrencyImpl currency = (VirtualCurrencyImpl) CurrencyManager.getInstance(RuntimeEnvironment.getApplication());

        // One below the sweet point: no alert appears within the wait.
        currency.setBalance(sweetPoint - 1);
        assertNull(publishAndShow());

        // Exactly the sweet point is enough.
        currency.setBalance(sweetPoint);
        AlertDialog rate = publishAndShow();
        assertNotNull(rate);
        assertEquals("Rate us", shadowOf(rate).getTitle().toString());
        // Third action, "No, thanks" (DoNotRate), on the negative button.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button sets the never-again flag; later loads then show nothing, and no
        // alert is left showing.
        assertTrue(Prefs.getBoolean("HSRateAlertNoPopUpForever"));
        assertNull(publishAndShow());
        assertFalse(AlertManager.getInstance().isAlertShowing());
    }
}
