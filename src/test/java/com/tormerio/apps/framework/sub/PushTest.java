/*
 * Drives pushes straight through the app's push receiver and the services it hands them to,
 * without a broadcast. The receive helper runs the receiver's onHandleIntent on one push and
 * returns the next service intent it started. The handle helper then checks that this intent goes
 * to the message procedure and runs it. Each test then looks for the result: the token on the stub
 * config server, a notification's text, call presence, or the alert-and-link screens for a URL
 * push. The setUp step starts the SDK and clears two singletons, so every test builds them fresh.
 */
package com.tormerio.apps.framework.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.ConfigService;

/** Push: token upload, each push type to its notification or action, and the action-push screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        app = RuntimeEnvironment.getApplication();
        // Setting the static instance fields to null through reflection makes the next getInstance
        // build new NotificationHelper and CurrencyManager objects; otherwise state from an
        // earlier test would carry over.
        for (Field field : new Field[]{NotificationHelper.class.getDeclaredField("instance"),
                CurrencyManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Delivers a push as GCM does and returns the service intent the receiver hands it on with. */
    private Intent receive(String action, Bundle extras) {
        Intent intent = new Intent(action).putExtras(extras);
        APPPushReceiver receiver = Robolectric.buildService(APPPushReceiver.class).create().get();
        // The empty loop drains services queued while the SDK and receiver were created, so the
        // intent returned below is the one this push started.
        while (shadowOf(receiver).getNextStartedService() != null) {
            // services the SDK started before
        }
        receiver.onHandleIntent(intent);
        // Returns null when the receiver started no service for this push.
        return shadowOf(receiver).getNextStartedService();
    }

    private void handle(Bundle extras) {
        Intent next = receive("com.google.android.c2dm.intent.RECEIVE", extras);
        // A RECEIVE push with an Action extra is expected to go to APPPushMsgProcedure; handle
        // fails here for any other target.
        assertEquals(APPPushMsgProcedure.class.getName(), next.getComponent().getClassName());
        Robolectric.buildService(APPPushMsgProcedure.class).create().get().onHandleIntent(next);
    }

    /**
     * Arguments come as key, value pairs, so an odd count throws at pairs[i + 1]; push("Action",
     * "NewUser") gives a bundle of one string, Action=NewUser.
     */
    private static Bundle push(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    private boolean notified(String text) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so a notification without text
            // never matches real text and no null check is needed.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registrationTokenReachesThePushServer() throws Exception {
        // Only the receiver runs here; the REGISTRATION intent is expected to upload the token
        // with no procedure service involved.
        receive("com.google.android.c2dm.intent.REGISTRATION", push("registration_id", "gcm-token-1"));
        SdkTestSupport.waitFor(() -> ConfigService.tokens().containsKey("gcm-token-1"), 10000);
        Map<String, String> upload = ConfigService.tokens().get("gcm-token-1");
        assertEquals(app.getPackageName(), upload.get("AppName"));
        // The upload carries the platform as the literal "Android".
        assertEquals("Android", upload.get("Platform"));
    }

    @Test
    public void eachPushTypeLeadsToItsNotificationOrAction() throws Exception {
        SdkTestSupport.signUp("+14155550150");
        // The singletons cleared in setUp are built again here, after sign-up, so they exist when
        // the credit and new-user pushes arrive.
        NotificationHelper.getInstance(app);
        CurrencyManager.getInstance(app);

        // The amount comes from loc-args in the aps JSON: [25] gives "You earned 25 credits",
        // checked right away without a wait.
        handle(push("Action", "CreditEarned", "aps", "{\"alert\":{\"loc-args\":[25]}}"));
        assertTrue(notified("You earned 25 credits"));

        SdkTestSupport.addDeviceContact("Ann Lee", "+14155550177");
        // The new-user push names a number already in the device contacts, so the notification
        // uses the contact's name, "Ann Lee".
        handle(push("Action", "NewUser", "Number", "+14155550177"));
        SdkTestSupport.waitFor(() -> notified("Ann Lee is now on HiTalk"), 10000);

        handle(push("Action", "IncomingCall", "IMPU", "sip:14155550199.1@example"));
        // An incoming-call push is expected to bring the SIP phone's presence to ONLINE.
        SdkTestSupport.waitFor(() -> PhoneEngine.getInstance().getCallManager().getPresence(PhoneType.SIP_PHONE) == PresenceStatus.ONLINE, 10000);
    }

    @Test
    public void actionPushShowsItsAlertAndOpensTheLink() throws Exception {
        // A push with GCMType "URL" goes to APPPushAlert instead of the message procedure; the
        // alert body comes from the aps JSON.
        Intent alertService = receive("com.google.android.c2dm.intent.RECEIVE", push("GCMType", "URL",
                "URL", "http://apps.example/offer", "aps", "{\"alert\":{\"body\":\"A new offer\"}}"));
        assertEquals(APPPushAlert.class.getName(), alertService.getComponent().getClassName());
        APPPushAlert alert = Robolectric.buildService(APPPushAlert.class).create().get();
        alert.onHandleIntent(alertService);
        Intent entry = shadowOf(alert).getNextStartedActivity();
        assertEquals(HSPushActivitySub.class.getName(), entry.getComponent().getClassName());

        HSPushActivitySub first = Robolectric.buildActivity(HSPushActivitySub.class, entry).setup().get();
        // The entry activity finishes during setup after starting the action screen, which is
        // taken from its started activities below.
        assertTrue(first.isFinishing());
        Intent screen = shadowOf(first).getNextStartedActivity();
        HSPushActionActivitySub action = Robolectric.buildActivity(HSPushActionActivitySub.class, screen).setup().get();
        // The action screen is expected to show an alert dialog with the push body as its message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("A new offer", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's click handler run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(action).getNextStartedActivity();
        // A VIEW intent with the push's URL opens the link, and the action screen then finishes.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://apps.example/offer", opened.getDataString());
        assertTrue(action.isFinishing());
    }
}
