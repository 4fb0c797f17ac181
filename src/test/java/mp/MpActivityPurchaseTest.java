/*
 * Drives a whole purchase through MpActivity and MpService under Robolectric, with the stub server
 * playing the operator's billing. buy() registers the service XML with a chosen timeout and starts
 * MpActivity from the request. It then waits for the activity to start MpService with the fetched
 * service, hands that intent to the instance built in setUp and clicks the product dialog. Tests
 * then wait for the sent SMS, the activity's result or the status broadcast. Because setUp binds
 * MpService to that one instance, the activity and the test share it.
 */
package mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.BillingService;
import stubserver.StubServer;

/**
 * Carrier billing at the library's level: an app's payment request opens MpActivity, which fetches the
 * service bundle, shows the price, sends the premium SMS and polls the confirm API until the
 * operator (the test) bills it, or until the service's timeout. The library stands alone, so a
 * plain Application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MpActivityPurchaseTest {

    /**
     * The %d is the service timeout in seconds, filled by String.format; buy(2) lets a payment
     * time out quickly, buy(30) leaves room for the paid path.
     */
    static final String SERVICE_XML = "<service id=\"svc-j30\" name=\"Credits\" mode=\"0\" timeout=\"%d\" vat=\"20\">"
            + "<price amount=\"1.50\" currency=\"EUR\" pricecode=\"EE150\" shortcode=\"13013\" keyword=\"TXT\""
            + " credit_name=\"credits\" credit_amount=\"100\" template=\"100 credits\">"
            + "<optin keyword=\"YES\" shortcode=\"13014\" mt_pattern=\"Reply YES\"/></price></service>";

    private Application app;
    private MpService service;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        c.a(app, "com.hitalkphone.hitalk.PAYMENT_BROADCAST_PERMISSION");
        // the library stands alone: the app's receiver of its status broadcast is taken off
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent("mp.info.PAYMENT_STATUS_CHANGED"))) {
            app.unregisterReceiver(receiver);
        }
        // Cleared so the assertNull in boughtNonConsumableIsNotSoldAgain sees only an SMS sent
        // during that test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        service = Robolectric.buildService(MpService.class).create().get();
        // Any bindService for MpService now gets this instance's binder, so the onStartCommand
        // call in buy() reaches the same service the activity is bound to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MpService.class), service.onBind(null));
    }

    private Activity buy(int timeoutSeconds) {
        BillingService.addService("svc-j30", "secret-j30", String.format(SERVICE_XML, timeoutSeconds));
        g request = new g().a("svc-j30", "secret-j30").b("Level 1.").a(true).a("100 credits");
        ActivityController<MpActivity> controller = Robolectric.buildActivity(MpActivity.class, request.a().a(app)).setup();
        // MpActivity starts MpService with the fetched service; the system would deliver it.
        Intent[] start = new Intent[1];
        // Started services are drained one by one until one carries the SERVICE extra; others are
        // skipped, and waitFor gives up after 20 seconds.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.hasExtra("com.fortumo.android.extra.SERVICE")) {
                start[0] = next;
            }
            return start[0] != null;
        });
        service.onStartCommand(start[0], 0, 1);
        Dialog product = ShadowDialog.getLatestDialog();
        product.findViewById(4).performClick();
        // The activity is returned rather than the controller, because the tests only read its
        // result and finishing state.
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives the condition up to 20 seconds; each round idles the main looper so posted work
        // runs, then sleeps 50 ms so background threads can move on.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a timeout fails here with an assertion error.
        assertTrue(condition.getAsBoolean());
    }

    private static int lastBroadcastStatus(Application app) {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last status broadcast wins; -1 means none was sent.
        int status = -1;
        for (Intent intent : broadcasts) {
            if ("mp.info.PAYMENT_STATUS_CHANGED".equals(intent.getAction())) {
                status = intent.getIntExtra("billing_status", -1);
            }
        }
        return status;
    }

    @Test
    public void confirmedSmsPaymentEndsAsPaid() {
        Activity activity = buy(30);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The premium SMS goes to the price's shortcode 13013; passing its exact text to
        // BillingService.pay marks that payment paid on the stub server.
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("13013", sms.getLastSentTextMessageParams().getDestinationAddress());
        BillingService.pay(sms.getLastSentTextMessageParams().getText());

        waitFor(activity::isFinishing);
        // A paid purchase ends as RESULT_OK with billing status 2, both in the result extra and in
        // the broadcast.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("com.fortumo.android.result.BILLINGSTATUS", -1));
        assertEquals(2, lastBroadcastStatus(app));
    }

    @Test
    public void boughtNonConsumableIsNotSoldAgain() {
        BillingService.addService("svc-j30", "secret-j30", String.format(SERVICE_XML, 30));
        // The payment is recorded on the stub server before MpActivity opens, under the Level 2.
        // product the request asks for. The activity is then expected to finish with status 2 and
        // send no SMS.
        BillingService.pay("TXT svc-j30 someone null Level 2. 1797365324695a9 EE150");
        g request = new g().a("svc-j30", "secret-j30").b("Level 2.").a(false);
        Activity activity = Robolectric.buildActivity(MpActivity.class, request.a().a(app)).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("com.fortumo.android.result.BILLINGSTATUS", -1));
        assertEquals(2, lastBroadcastStatus(app));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void unpaidPaymentFailsAndIsFollowedUp() {
        // without SMS permissions the double opt-in reply cannot go out, so an unconfirmed payment fails
        shadowOf(app).denyPermissions(android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS);
        // A 2-second timeout lets the unconfirmed payment fail well within waitFor's 20 seconds.
        Activity activity = buy(2);
        // Waits for the result intent itself, since only the result's status and the broadcast are
        // checked.
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("com.fortumo.android.result.BILLINGSTATUS", -1));
        assertEquals(3, lastBroadcastStatus(app));
        // the pending row stays for the status follow-up
        assertNotNull(shadowOf(app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
    }
}
