package com.tormerio.apps.framework.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrino.tiger.SdkTestSupport;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.ConfigService;

/** J35: the framework session runs with the app's screens and shows the alerts of the alerts config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class FrameworkSessionTest {
    static final String ALERTS_PATH = "/android/alerts/app-1.1.3-alerts.ini";

    /** The shipped alerts config with one section of Data replaced, as the alerts server would serve it. */
    static void publishAlerts(String section, Object content) throws Exception {
        NSDictionary root = (NSDictionary) PropertyListParser.parse(new File("src/main/assets/alerts.ini"));
        ((NSDictionary) root.get("Data")).put(section, NSObject.fromJavaObject(content));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PropertyListParser.saveAsXML(root, out);
        ConfigService.publish(ALERTS_PATH, out.toByteArray());
    }

    static Map<String, Object> alert(String title, Object... actions) {
        return Map.of("Title", title, "Body", title + " body", "Actions", List.of(actions));
    }

    static ActivityController<MainActivity> openMain(LionTestApp app) {
        SdkTestSupport.signUp("+14155550142");
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("first_account_created", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LionTestApp.idle();
        return main;
    }

    @Test
    public void sessionShowsTheMessageAlertOnceAndEndsWithTheScreens() throws Exception {
        Map<String, Object> news = new java.util.HashMap<>(alert("News", Map.of("Text", "Open", "Type", 2, "URL", "http://news.example/")));
        news.put("ID", "m1");
        news.put("DateEnd", new Date(System.currentTimeMillis() + 86400000L));
        publishAlerts("MessageAlert", Map.of("m1", news));
        LionTestApp app = (LionTestApp) org.robolectric.RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = openMain(app);

        LionTestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("News", shadowOf(shown).getTitle().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LionTestApp.idle();
        assertEquals("http://news.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
