package com.tormerio.virtualcurrency.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.belrino.tiger.SdkTestSupport;
import com.tormerio.iap.purchase.IapServiceFactory;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.api.PaymentCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import stubserver.BillingService;
import stubserver.CreditsService;

/** J30 carrier billing: the library's paid status sends the receipt to the payment server, which credits only billed payments, once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FortumoPaymentTest {

    private static Bundle status(String paymentCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("billing_status", 2);
        bundle.putString("payment_code", paymentCode);
        bundle.putString("credit_amount", "100");
        return bundle;
    }

    @Test
    public void billedPaymentIsCreditedOnce() throws Exception {
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        for (Field field : new Field[]{CurrencyManager.class.getDeclaredField("instance"),
                IapServiceFactory.class.getDeclaredField("sIapService"), FortumoPaymentManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        String uid = "14155550170";
        CurrencyManager currency = CurrencyManager.getInstance(app);
        currency.setUid(uid);
        SdkTestSupport.waitFor(() -> CreditsService.balanceOf(uid) != null, 10000);

        final boolean[] paid = {false};
        currency.purchase("YOUR_FORTUMO_SERVICE_ID", "YOUR_FORTUMO_SECRET", true, "Buy credits", "100 credits", new PaymentCallback() {
            public void onSuccess() {
                paid[0] = true;
            }

            public void onFailure(int code, String message) {
            }
        });
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // Not billed by the operator (yet): nothing is credited.
        FortumoPaymentManager.peekInstance().onPaymentStatus(status("req-unbilled"));
        assertEquals("0", CreditsService.balanceOf(uid));

        BillingService.pay("PAY YOUR_FORTUMO_SERVICE_ID " + uid + " sku 100 credits req-billed pc");
        FortumoPaymentManager.peekInstance().onPaymentStatus(status("req-billed"));
        assertTrue(paid[0]);
        assertEquals("100", CreditsService.balanceOf(uid));
        assertEquals(100f, currency.getBalance(), 0f);

        FortumoPaymentManager.peekInstance().onPaymentStatus(status("req-billed"));
        assertEquals("100", CreditsService.balanceOf(uid));
    }
}
