/*
 * Runs LionTestApp with MainActivity and the RealTabHost shadows, publishes edited alerts and
 * config plists on ConfigService, and checks which dialog the framework session shows. It also
 * checks what happens on leaving and returning, and which analytics events and install reports
 * appear. Each test starts from freshProcess, which clears the static and NotificationCenter state
 * that marks a started screen or a running session. tearDown detaches FrameworkApp from the config
 * manager and republishes the shipped files. openMain signs up and skips the first screens,
 * leaveAndComeBack ends a session and starts the next, and rateChecks counts log lines, so a test
 * can tell that an alert pass ran after coming back even when no new dialog appeared.
 */
package com.tormerio.apps.framework.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.tormerio.alert.AnimatedAlertDialog;
import com.tormerio.app.NotificationCenter;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.session.SessionState;
import com.tormerio.usage.UsageStats;
import com.tormerio.util.Prefs;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.RealTabHost;
import com.zalrano.lion.prov.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ConfigService;
import stubserver.CreditsService;

/**
 * The framework session runs with the app's screens and shows the alerts of the alerts config by their rules;
 * Analytics events follow the session and the install is reported once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class FrameworkSessionTest {
    // Where the alerts server serves alerts; tearDown puts SHIPPED back here.
    private static final String ALERTS_PATH = "/android/alerts/app-1.1.3-alerts.ini";
    private static final File SHIPPED = new File("src/main/assets/alerts.ini");
    // Both config paths always receive the same file, so whichever one the app asks for gives the
    // same answer.
    private static final String[] CONFIG_PATHS = {"/android/configs/config-1.1.3.ini", "/android/configs/config-app-1.1.3.ini"};
    // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final LionTestApp app = (LionTestApp) RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        freshProcess();
    }

    /** A new app process: no screen started, no session running. */
    static void freshProcess() {
        // Reflection resets the statics and NotificationCenter fields that would otherwise still
        // say a screen was started or a session is running from the previous test.
        ReflectionHelpers.setStaticField(AppFramework.class, "started", false);
        FrameworkApp.reportMarketInfo().startState = null;
        NotificationCenter center = NotificationCenter.getInstance();
        ReflectionHelpers.setField(center, "startedActivities", 0);
        ReflectionHelpers.setField(center, "sessionStarted", false);
        ReflectionHelpers.setField(center, "pendingEnd", null);
        SessionState.alertShown = false;
    }

    @After
    public void tearDown() throws Exception {
        endOfProcess();
        // Republishing the shipped alerts and config undoes whatever the test published.
        ConfigService.publish(ALERTS_PATH, Files.readAllBytes(SHIPPED.toPath()));
        for (String path : CONFIG_PATHS) {
            ConfigService.publish(path, Files.readAllBytes(new File("src/main/assets/config.ini").toPath()));
        }
    }

    /** The process ends: the framework no longer hears the process-wide config manager. */
    static void endOfProcess() {
        // Without this, the FrameworkApp of a finished test would still react to the config loads
        // of the next.
        com.tormerio.remote.config.RemoteConfigManager.getDefault().removeListener(FrameworkApp.reportMarketInfo());
    }

    /** The shipped alerts config with sections replaced, as the alerts server then serves it. */
    private static void publishAlerts(Map<String, Object> data, Map<String, Object> restricted) throws Exception {
        NSDictionary root = (NSDictionary) PropertyListParser.parse(SHIPPED);
        // Each given section replaces the whole section of that name under "Data" or
        // "DataRestrictedUser"; all other sections stay as shipped.
        data.forEach((section, content) -> ((NSDictionary) root.get("Data")).put(section, NSObject.fromJavaObject(content)));
        restricted.forEach((section, content) -> ((NSDictionary) root.get("DataRestrictedUser")).put(section, NSObject.fromJavaObject(content)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PropertyListParser.saveAsXML(root, out);
        ConfigService.publish(ALERTS_PATH, out.toByteArray());
    }

    private static Map<String, Object> alert(String title, Object... actions) {
        // Body is the title plus " body", DateEnd is a day ahead, and no DateStart is set; the
        // result is wrapped in a HashMap because Map.of is immutable and callers add keys such as
        // "ID".
        return new HashMap<>(Map.of("Title", title, "Body", title + " body", "Actions", List.of(actions),
                "DateEnd", new Date(System.currentTimeMillis() + DAY)));
    }

    /** A signed-up user past the first screens (the first credits and earn pages seen) opens the app. */
    private void openMain() {
        main = openMain(app);
    }

    static ActivityController<MainActivity> openMain(LionTestApp app) {
        // The number is signed up before MainActivity opens, and the two preferences skip the
        // first-account and first earn screens.
        SdkTestSupport.signUp("+14155550142");
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("first_account_created", true).putBoolean("is_earn_dialog1_shown", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LionTestApp.idle();
        return main;
    }

    /** The user leaves the app: after the session end time-out the session ends; then comes back. */
    private void leaveAndComeBack() {
        main.pause().stop();
        // 31 s of looper time pass while the app is stopped, after which the session is expected
        // to have ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        main.restart().resume();
        LionTestApp.idle();
    }

    /** How often the alerts were checked down to the rate alert (none of the others was shown). */
    private static long rateChecks() {
        // Counts log messages starting with "credit = "; a rise after leaveAndComeBack shows that
        // another alert pass ran.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("credit = ")).count();
    }

    private static AlertDialog awaitAlert() {
        // Waits up to 10000 ms for any alert dialog to appear.
        LionTestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void messageAlertShowsOnceAndTheSessionEndsWithTheScreens() throws Exception {
        Map<String, Object> news = alert("News", Map.of("Text", "Open", "Type", 2, "URL", "http://news.example/"));
        news.put("ID", "m1");
        publishAlerts(Map.of("MessageAlert", Map.of("m1", news)), Map.of());
        openMain();
        // The first open counts as use 1; after coming back it is 2.
        assertEquals(1, UsageStats.getInstance().getUseCount());

        AlertDialog shown = awaitAlert();
        assertEquals("News", shadowOf(shown).getTitle().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LionTestApp.idle();
        assertEquals("http://news.example/", shadowOf(app).getNextStartedActivity().getDataString());

        long checks = rateChecks();
        leaveAndComeBack();
        assertEquals(2, UsageStats.getInstance().getUseCount());
        LionTestApp.waitFor(() -> rateChecks() > checks, 10000);
        // After the next pass the latest dialog is still the first one, so the message did not
        // show again.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A new install: the launcher leads to the welcome screen, and the first-launch alert shows there. */
    @Test
    public void firstLaunchAlertShowsOnTheWelcomeScreenOfANewInstall() throws Exception {
        publishAlerts(Map.of("FirstLaunchAlert", Map.of("Alert", alert("Welcome aboard", Map.of("Text", "OK", "Type", 1)))), Map.of());
        // There is no signUp here, so MainActivity starts WelcomeActivity, which is then built
        // from that very intent.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        android.content.Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, next).setup();

        AlertDialog shown = awaitAlert();
        assertEquals("Welcome aboard", shadowOf(shown).getTitle().toString());
    }

    @Test
    public void promoteAlertIsPickedByWeightAmongTheEligibleAndKeepsItsInterval() throws Exception {
        // Only "Picked" has a positive weight, AppStart true and a package other than this app's;
        // the test expects it to be the one shown.
        Map<String, Object> never = promote("Weightless", 0, true, "com.example.weightless");
        Map<String, Object> picked = promote("Picked", 1, true, "com.example.picked");
        Map<String, Object> endOnly = promote("At end", 100, false, "com.example.end");
        Map<String, Object> installed = promote("Installed", 100, true, app.getPackageName());
        publishAlerts(Map.of("PromoteAlert", Map.of("MinimumShowInterval", 60, "Alerts", List.of(never, picked, endOnly, installed))), Map.of());
        openMain();

        AlertDialog shown = awaitAlert();
        assertEquals("Picked", shadowOf(shown).getTitle().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LionTestApp.idle();
        // The Download button opens the market link built from "URLScheme".
        assertEquals("market://details?id=com.example.picked", shadowOf(app).getNextStartedActivity().getDataString());

        long checks = rateChecks();
        leaveAndComeBack();
        LionTestApp.waitFor(() -> rateChecks() > checks, 10000);
        // With MinimumShowInterval set to 60, the return must bring no new dialog.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Map<String, Object> promote(String title, int weight, boolean atStart, String app) {
        Map<String, Object> promote = alert(title, Map.of("Text", "Download", "Type", 5));
        // Every promote may show at app end and on a first launch; only Weight, AppStart and
        // URLScheme vary.
        promote.putAll(Map.of("Weight", weight, "AppStart", atStart, "AppEnd", true, "AllowFirstLaunchPromote", true, "URLScheme", app));
        return promote;
    }

    @Test
    public void restrictedUserGetsTheRestrictedAlerts() throws Exception {
        NSDictionary config = (NSDictionary) PropertyListParser.parse(new File("src/main/assets/config.ini"));
        java.util.Locale locale = java.util.Locale.getDefault();
        ((NSDictionary) config.get("Data")).put("RestrictedUser", NSObject.fromJavaObject(List.of(
                Map.of("RegionFormat", locale.getLanguage() + "_" + locale.getCountry()))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PropertyListParser.saveAsXML(config, out);
        // Both config paths get the edited config.
        for (String path : CONFIG_PATHS) {
            ConfigService.publish(path, out.toByteArray());
        }
        openMain();
        // Restricted status must be reached before the later launch.
        LionTestApp.waitFor(() -> com.tormerio.remote.config.RemoteConfigManager.getInstance().isRestrictedUser(), 10000);

        // a later launch (the first launch of a process puts the bundled config back): its alerts are
        // the base section with the restricted section laid over it
        ReflectionHelpers.setStaticField(UsageStats.class, "instance", null);
        Map<String, Object> news = alert("News", Map.of("Text", "OK", "Type", 0));
        news.put("ID", "m1");
        // The restricted section overrides only the "Body" of m1, so the shown dialog must carry
        // "For your region" instead of "News body".
        publishAlerts(Map.of("MessageAlert", Map.of("m1", news)), Map.of("MessageAlert", Map.of("m1", Map.of("Body", "For your region"))));
        leaveAndComeBack();

        AlertDialog shown = awaitAlert();
        assertEquals("For your region", shadowOf(shown).getMessage().toString());
    }

    @Test
    public void customRateAlertShowsOnTheSupportedVersionsAndBackTurnsItOffForGood() throws Exception {
        Map<String, Object> rate = alert("Love the app?", rateButton("Rate now", 3), rateButton("No, thanks", 4));
        // Versions 1 to 99, Probability 100 and zero use thresholds leave the credit balance as
        // the deciding condition.
        publishAlerts(Map.of("CustomUISupportedMinVersion", 1, "CustomUISupportedMaxVersion", 99, "NeverShowWhenClickBackButton", true,
                "RateAlert", Map.of("Conditions", Map.of("Default", Map.of("Probability", 100, "DaysFromFirstUse", 0, "AccumulatedUseTime", 0,
                        "UseCount", 0)), "Alert", rate)), Map.of());
        openMain();
        // below the credit sweet point no rate alert shows
        LionTestApp.waitFor(() -> rateChecks() > 0, 10000);
        // No dialog at all, checked only once an alert pass has run.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The username of the first TEL address is the account that CreditsService is asked about.
        AccountInfo tel = (AccountInfo) PhoneEngine.getInstance().getAccountService().getAccount().getAddresses(AddressType.TEL).get(0);
        LionTestApp.waitFor(() -> CreditsService.balanceOf(tel.getUsername()) != null, 10000);
        // 100 credits are added on the server; with auto-restore on, the test waits until the
        // local balance reads 100.
        CreditsService.earn(tel.getUsername(), "100");
        CurrencyManager.peekInstance().setAutoRestore(true);
        LionTestApp.waitFor(() -> CurrencyManager.peekInstance().getBalance() == 100f, 10000);
        leaveAndComeBack();
        LionTestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog custom = ShadowDialog.getLatestDialog();
        assertTrue(custom instanceof AnimatedAlertDialog);
        // 1001 is the id looked up for the first custom button.
        Button first = custom.findViewById(1001);
        assertEquals("Rate now", first.getText().toString());

        // Back dismisses the dialog and, with NeverShowWhenClickBackButton set, sets the
        // never-again flag.
        custom.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(custom.isShowing());
        assertTrue(Prefs.getBoolean("HSRateAlertNoPopUpForever"));
    }

    private static Map<String, Object> rateButton(String text, int type) {
        // Both button states name the same custom_rate_button images, plain and highlighted.
        return Map.of("Text", text, "Type", type, "NormalState", "custom_rate_button", "HighlightedState", "custom_rate_button_highlighted");
    }

    @Test
    public void analyticsFollowTheSessionAndTheInstallIsReportedOnce() throws Exception {
        // Baseline count, so this test's report is at index reports.
        int reports = ConfigService.reports().size();
        openMain();
        LionTestApp.waitFor(() -> ConfigService.reports().size() > reports && Prefs.getBoolean("HSAnalyticsAppOpenHasReportedKey"), 10000);
        Map<String, String> report = ConfigService.reports().get(reports);
        // The report needs keys d, i, a, m and p, and its "a" value must not contain the package
        // name.
        assertTrue(report.keySet().containsAll(List.of("d", "i", "a", "m", "p")));
        assertFalse(report.get("a").contains(app.getPackageName()));
        assertTrue(flurryEvents().containsAll(List.of("App_Opened", "MarketInfo", "App_Install_Location")));

        long checks = rateChecks();
        leaveAndComeBack();
        assertTrue(flurryEvents().contains("App_Closed"));
        LionTestApp.waitFor(() -> rateChecks() > checks, 10000);
        // Coming back adds no report: the install is reported only once.
        assertEquals(reports + 1, ConfigService.reports().size());
    }

    private static List<String> flurryEvents() {
        // Takes the first word of each message logged under that tag as the event name.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg.split(" ")[0]).collect(java.util.stream.Collectors.toList());
    }
}
