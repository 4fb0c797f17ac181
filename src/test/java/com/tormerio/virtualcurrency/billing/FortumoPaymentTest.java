package com.tormerio.virtualcurrency.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.belrino.tiger.SdkTestSupport;
import com.tormerio.iap.purchase.IapServiceFactory;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.api.PaymentCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;

import mp.MpActivity;
import mp.MpService;
import stubserver.BillingService;
import stubserver.CreditsService;

/**
 * Carrier billing from the app: the purchase the settings buy row starts opens the billing
 * library's MpActivity, which sends the premium SMS; only once the operator bills it does the
 * library's status broadcast reach the app's receiver, whose receipt the payment server checks
 * and credits, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FortumoPaymentTest {

    /** The extras of the library's last status broadcast with this billing status, or null. */
    private static Bundle status(Application app, int billingStatus) {
        Bundle found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("mp.info.PAYMENT_STATUS_CHANGED".equals(intent.getAction())
                    && intent.getIntExtra("billing_status", -1) == billingStatus) {
                found = intent.getExtras();
            }
        }
        return found;
    }

    @Test
    public void carrierBilledPurchaseIsCreditedOnce() throws Exception {
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        for (Field field : new Field[]{CurrencyManager.class.getDeclaredField("instance"),
                IapServiceFactory.class.getDeclaredField("sIapService"), FortumoPaymentManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // a phone with a SIM; the library's MpService bound as the system would bind it
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        MpService service = Robolectric.buildService(MpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MpService.class), service.onBind(null));
        String uid = "14155550170";
        CurrencyManager currency = CurrencyManager.getInstance(app);
        currency.setUid(uid);
        SdkTestSupport.waitFor(() -> CreditsService.balanceOf(uid) != null, 10000);

        final boolean[] paid = {false};
        // what the settings buy row (PurchaseClickListener) asks for on a phone without Google billing
        currency.purchase("YOUR_PRODUCT_ID", "YOUR_OFFER_ID", true, "Buy credits", "100 credits", new PaymentCallback() {
            public void onSuccess() {
                paid[0] = true;
            }

            public void onFailure(int code, String message) {
            }
        });
        Intent purchase = shadowOf(app).getNextStartedActivity();
        assertEquals(MpActivity.class.getName(), purchase.getComponent().getClassName());
        Robolectric.buildActivity(MpActivity.class, purchase).setup();
        Intent[] start = new Intent[1];
        SdkTestSupport.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.hasExtra("com.fortumo.android.extra.SERVICE")) {
                start[0] = next;
            }
            return start[0] != null;
        }, 20000);
        service.onStartCommand(start[0], 0, 1);
        ShadowDialog.getLatestDialog().findViewById(4).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        SdkTestSupport.waitFor(() -> sms.getLastSentTextMessageParams() != null, 20000);

        // sent but not billed by the operator (yet): the payment is pending and nothing is credited
        SdkTestSupport.waitFor(() -> status(app, 1) != null, 20000);
        assertFalse(paid[0]);
        assertEquals("0", CreditsService.balanceOf(uid));

        BillingService.pay(sms.getLastSentTextMessageParams().getText());
        SdkTestSupport.waitFor(() -> "100".equals(CreditsService.balanceOf(uid)), 20000);
        assertTrue(paid[0]);
        SdkTestSupport.waitFor(() -> currency.getBalance() == 100f, 10000);

        // the same receipt again, or a paid status for a payment the operator never billed, adds nothing
        Bundle receipt = status(app, 2);
        FortumoPaymentManager.peekInstance().onPaymentStatus(receipt);
        receipt.putString("payment_code", "req-unbilled");
        FortumoPaymentManager.peekInstance().onPaymentStatus(receipt);
        assertEquals("100", CreditsService.balanceOf(uid));
    }
}
