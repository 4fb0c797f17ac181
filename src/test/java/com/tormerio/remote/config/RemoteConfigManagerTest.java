/*
 * Checks how RemoteConfigManager builds its config: from the bundled config.ini, a copy served by
 * the stub CDN, and the overlay and restricted-user rules applied to it. Each test edits a parsed
 * copy of the bundled file, and publishAndLoad serialises it as a property list. The helper then
 * publishes it at the CDN path and loads it through the shared default manager. It waits up to 20
 * seconds for the listener's refresh callback and requires a successful refresh. The tests then
 * read values through the manager, the stored preferences or the locally saved file. Locale and
 * time zone are restored after each test, since the restricted-user test changes both.
 */
package com.tormerio.remote.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.tormerio.config.ConfigKeys;
import com.tormerio.util.AppContext;
import com.tormerio.util.PlistParser;
import com.tormerio.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.ConfigService;
import stubserver.StubServer;

/** The bundled config.ini, the newer one from the config CDN, and the test-user and restricted-user rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteConfigManagerTest {
    private static final String PATH = "/android/configs/config-1.1.3.ini";
    private static final String URL = "http://cdn.example" + PATH;

    /**
     * Each latch is counted down at most once, so await returns as soon as the matching callback
     * has fired, and success records the result of the last refresh.
     */
    private static class Listener implements RemoteConfigListener {
        final CountDownLatch refreshed = new CountDownLatch(1);
        final CountDownLatch changed = new CountDownLatch(1);
        boolean success;

        public void onRefreshed(boolean success) {
            this.success = success;
            refreshed.countDown();
        }

        public void onDataChanged() {
            changed.countDown();
        }

        public void onRefreshStarted() {
        }
    }

    /**
     * A raw HashMap parsed from the bundled file; tests change it in place through section, and
     * publishAndLoad sends the changed copy.
     */
    private HashMap config;
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // as HiTalkApplication.onCreate does
        AppContext.context = AppContext.appContext = AppContext.activityContext = AppContext.application = app;
        config = PlistParser.parse(new FileInputStream("src/main/assets/config.ini"));
    }

    private Listener listener;

    private RemoteConfigManager publishAndLoad() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The parsed map is turned back into plist objects and written as XML, so the server
        // serves the edited bundled config.
        PropertyListParser.saveAsXML(NSObject.fromJavaObject(config), out);
        ConfigService.publish(PATH, out.toByteArray());
        listener = new Listener();
        RemoteConfigManager manager = RemoteConfigManager.getDefault();
        // The listener is made fresh for each load, so a second publishAndLoad in one test waits
        // on new latches.
        manager.loadConfig(URL, "config.ini", null, listener);
        // If the refresh callback does not come within 20 seconds, or reports failure, the test
        // stops here.
        assertTrue(listener.refreshed.await(20, TimeUnit.SECONDS));
        assertTrue(listener.success);
        return manager;
    }

    /**
     * Walks nested maps key by key; section("Data", "Application") returns
     * config.Data.Application, and a missing key fails with a NullPointerException on the next
     * step or returns null at the end.
     */
    private Map section(String... path) {
        Map map = config;
        for (String key : path) {
            map = (Map) map.get(key);
        }
        return map;
    }

    @Test
    public void newerConfigFromServerReplacesBundledOne() throws Exception {
        section("Data", "Application").put("RateSweetPoint", 150);
        section("Data", "System", "SessionEndConfig").put("Timeout", 45);

        RemoteConfigManager manager = publishAndLoad();

        // The data-changed callback must fire too, since the served config differs from the
        // bundled one.
        assertTrue(listener.changed.await(20, TimeUnit.SECONDS));
        assertEquals(150, manager.getInt(0, "Application", "RateSweetPoint"));
        // A key the test did not touch is expected to keep its bundled value after the newer
        // config replaces the old one.
        assertEquals("rate20121220.in", manager.getString(null, "Application", "CallRateFileName"));
        // The session-end Timeout is given in seconds and stored in milliseconds: 45 × 1000 =
        // 45000.
        assertEquals(45000L, Prefs.getLong("SessionEndTimeout"));
        // The newer config is also expected to be saved locally as config.ini, where
        // RateSweetPoint reads 150.
        assertEquals(150, ((Map) ((Map) PlistParser.loadLocal("config.ini").get("Data")).get("Application")).get("RateSweetPoint"));
    }

    @Test
    public void testUserGetsDataTestAndItsGroupLaidOverData() throws Exception {
        // A stored test-user token of 2 selects the DataTest2 group in addition to DataTest.
        Prefs.putInt(ConfigKeys.testUserTokenKey, 2);
        HashMap testApplication = new HashMap();
        testApplication.put("RateSweetPoint", 50);
        HashMap dataTest = new HashMap();
        dataTest.put("Application", testApplication);
        config.put("DataTest", dataTest);
        HashMap groupApplication = new HashMap();
        groupApplication.put("PurchaseCreditsAvailableLevel", 3);
        HashMap dataTest2 = new HashMap();
        dataTest2.put("Application", groupApplication);
        config.put("DataTest2", dataTest2);

        RemoteConfigManager manager = publishAndLoad();

        // RateSweetPoint 50 comes from the DataTest overlay, and PurchaseCreditsAvailableLevel 3
        // from the DataTest2 group overlay.
        assertEquals(50, manager.getInt(0, "Application", "RateSweetPoint"));
        assertEquals(3, manager.getInt(0, "Application", "PurchaseCreditsAvailableLevel"));
        // A key neither overlay sets is expected to keep its value from Data.
        assertEquals("Feedback", manager.getString(null, "Application", "HateEmail", "EmailTitle"));
    }

    @After
    public void restoreDefaults() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void restrictedUserNeedsEveryKeyOfOneRuleToMatch() throws Exception {
        Locale.setDefault(Locale.US);
        // With GMT+08:00, the offset the rules compare against is 8; Locale.US gives the region
        // format "en_US".
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // The installed package needs its own applicationInfo with a matching package name for the
        // shadow package manager to register it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        HashMap otherZone = new HashMap();
        // The offset here is "5", which differs from 8, so this rule fails on its TimeZone key.
        otherZone.put("TimeZone", "5");
        otherZone.put("Description", "zone");
        HashMap missingApp = new HashMap();
        missingApp.put("RegionFormat", "en_US");
        // Every package listed under UrlScheme must be installed; com.example.absent is not, so
        // this rule fails even though its region matches.
        missingApp.put("UrlScheme", Arrays.asList("com.example.installed", "com.example.absent"));
        missingApp.put("Description", "absent app");
        section("Data").put("RestrictedUser", Arrays.asList(otherZone, missingApp));
        // Neither rule has all of its keys matching, so the user is not restricted.
        assertFalse(publishAndLoad().isRestrictedUser());

        HashMap match = new HashMap();
        match.put("TimeZone", 8);
        match.put("RegionFormat", "en_US");
        match.put("UrlScheme", Arrays.asList("com.example.installed"));
        match.put("Description", "matched");
        // Adding a rule whose offset, region and package all match makes the user restricted, and
        // that rule is reported as the restricted-user info.
        section("Data").put("RestrictedUser", Arrays.asList(otherZone, missingApp, match));
        RemoteConfigManager manager = publishAndLoad();
        assertTrue(manager.isRestrictedUser());
        assertEquals("matched", manager.getRestrictedUserInfo().get("Description"));
    }
}
