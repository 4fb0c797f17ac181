/*
 * Checks the app's push path end to end, with Robolectric standing in for Android and GCM, and
 * with the stub config server standing in for the backend. The first test installs the GCM
 * services package and opens the main screen. It then waits for the GCM register request and feeds
 * back registration and message broadcasts through gcmDelivers. Last, it checks the token upload
 * and the missed-call record that results. The second test publishes a config with APlus set in
 * its push policy and waits for the APlus service to start instead. It then restores the bundled
 * config on the server, so later tests see it again.
 */
package com.tormerio.apps.framework.sub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.belrino.tiger.api.MessageRecord;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.belrino.tiger.api.PhoneEngine;
import com.tormerio.push.gcm.GcmRegistrar;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.RealTabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.ConfigService;

/**
 * Through GCM: the session's push policy registers with GCM, its token is uploaded, its pushes reach the app;
 * without GCM the policy falls back to APlus push.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class, shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class GcmPushTest {
    // The @Config application is LionTestApp, so this cast holds for each test in the class.
    private final LionTestApp app = (LionTestApp) RuntimeEnvironment.getApplication();

    /** What GCM does: broadcasts the intent to the app's receiver; then Android runs the push services the app starts. */
    private void gcmDelivers(Intent intent) throws Exception {
        // Pinning the intent to the app's own package keeps the broadcast to the app's receivers,
        // as a GCM delivery would be.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        LionTestApp.idle();
        // getNextStartedService pops each started service from the shadow's queue, so the loop
        // ends once every start the receiver queued has been taken.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // Only services whose class name starts with this test's package are run; other starts
            // are dropped from the queue without being run.
            if (started.getComponent() != null && started.getComponent().getClassName().startsWith(getClass().getPackage().getName())) {
                Class<? extends IntentService> service = Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
                // onHandleIntent is protected in IntentService, so it is called through reflection
                // on a service that Robolectric has built and created with the same intent.
                ReflectionHelpers.callInstanceMethod(Robolectric.buildService(service, started).create().get(), "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, started));
                // Idling after each service lets work it posted finish, and any service it starts
                // in turn is picked up by the same loop.
                LionTestApp.idle();
            }
        }
    }

    @After
    public void tearDown() {
        // Pairs with freshProcess at the start of each test, so state from one test is not seen by
        // the next.
        FrameworkSessionTest.endOfProcess();
    }

    @Test
    public void sessionRegistersWithGcmAndItsTokenAndPushesReachTheApp() throws Exception {
        // a device with Google services; the config's push policy (no APlus) asks for GCM
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        // A PackageInfo carrying only the package name is enough to make the shadow package
        // manager report the Google services package as installed.
        shadowOf(app.getPackageManager()).installPackage(gsf);
        FrameworkSessionTest.freshProcess();
        FrameworkSessionTest.openMain(app);
        Intent[] register = new Intent[1];
        // Each poll drains the started services, keeping the last REGISTER request seen, until one
        // arrives or 10 seconds pass.
        LionTestApp.waitFor(() -> {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if ("com.google.android.c2dm.intent.REGISTER".equals(started.getAction())) {
                    register[0] = started;
                }
            }
            return register[0] != null;
        }, 10000);
        // The sender extra of the register request is compared with a fixed string.
        assertEquals("YOUR_GCM_SENDER_ID", register[0].getStringExtra("sender"));

        gcmDelivers(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-1"));
        // The first token has to be stored locally before the second arrives, or the upload could
        // not name it as the old token.
        LionTestApp.waitFor(() -> "gcm-token-1".equals(GcmRegistrar.getStoredToken(app, "Android")), 10000);
        // a new token replaces the old one on the server
        gcmDelivers(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-2"));
        // Both conditions are needed: the second token is on the server and the first one is gone
        // from it.
        LionTestApp.waitFor(() -> ConfigService.tokens().containsKey("gcm-token-2") && !ConfigService.tokens().containsKey("gcm-token-1"), 10000);
        Map<String, String> upload = ConfigService.tokens().get("gcm-token-2");
        // The upload for the new token carries the replaced one under Old_Token.
        assertEquals("gcm-token-1", upload.get("Old_Token"));
        assertEquals(app.getPackageName(), upload.get("AppName"));

        gcmDelivers(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Action", "MissedCall")
                .putExtra("IMPU", "sip:+14155550188.1@example").putExtra("Timestamp", "1700000000"));
        // The wait holds only while the dialer had no attachments before this push, since it
        // expects exactly one.
        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getDialer().getAttachments().size() == 1, 10000);
        MessageRecord missed = (MessageRecord) PhoneEngine.getInstance().getDialer().getAttachments().get(0);
        // The expected number drops the "sip:" prefix and the ".1@example" suffix:
        // "sip:+14155550188.1@example" gives "+14155550188".
        assertEquals("+14155550188", missed.content);
        // The Timestamp extra is read as seconds and stored as milliseconds: 1700000000 × 1000 =
        // 1700000000000.
        assertEquals(1700000000000L, missed.createTime);
    }

    @Test
    public void withoutGcmTheAPlusPolicyStartsAPlusPush() throws Exception {
        // The bundled config.ini is parsed as a property list, so the test can change one key and
        // publish the rest as it stands.
        NSDictionary config = (NSDictionary) PropertyListParser.parse(new File("src/main/assets/config.ini"));
        ((NSDictionary) ((NSDictionary) ((NSDictionary) config.get("Data")).get("Application")).get("PushPolicy")).put("APlus", true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PropertyListParser.saveAsXML(config, out);
        // The same edited config is published at both config paths the app may fetch.
        String[] paths = {"/android/configs/config-1.1.3.ini", "/android/configs/config-app-1.1.3.ini"};
        for (String path : paths) {
            ConfigService.publish(path, out.toByteArray());
        }
        try {
            FrameworkSessionTest.freshProcess();
            FrameworkSessionTest.openMain(app);
            Intent[] aplus = new Intent[1];
            LionTestApp.waitFor(() -> {
                for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                    if ("com.tormerio.APlus.Service".equals(started.getAction())) {
                        aplus[0] = started;
                    }
                }
                return aplus[0] != null;
            }, 10000);
            assertEquals(app.getPackageName(), aplus[0].getStringExtra("bundleID"));
        } finally {
            // The finally block puts the unedited bundled file back at both paths, even when an
            // assertion above fails.
            for (String path : paths) {
                ConfigService.publish(path, Files.readAllBytes(new File("src/main/assets/config.ini").toPath()));
            }
        }
    }
}
