package com.tormerio.virtualcurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.PlayStorePurchaseActivity;
import com.android.vending.billing.PlayStoreStandIn;
import com.belrino.tiger.SdkTestSupport;
import com.tormerio.iap.googleplay.GooglePlayPurchaseActivity;
import com.tormerio.iap.purchase.IapServiceFactory;
import com.tormerio.util.AppContext;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.api.PaymentCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.CreditsService;

/** Credits balance and Google Play purchase, through CurrencyManager and the credits server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrencyManagerTest {
    /**
     * The product id of the 100-credit pack, used by the purchase test and matched by the
     * 100-credit rise in the balance test.
     */
    private static final String PACK_100 = "com.hitalkphone.hitalk.pid.accountrefill.100credits";

    private Application app;

    /**
     * The code stays null until onFailure is called; onSuccess records nothing, so buy's wait ends
     * only through onFailure.
     */
    static class Result implements PaymentCallback {
        Integer code;

        public void onSuccess() {
        }

        public void onFailure(int code, String message) {
            this.code = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        app = RuntimeEnvironment.getApplication();
        AppContext.context = AppContext.appContext = AppContext.application = app;
        for (Field field : new Field[]{CurrencyManager.class.getDeclaredField("instance"),
                IapServiceFactory.class.getDeclaredField("sIapService")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // A device with the Play Store: its billing service is the stand-in.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store, new PlayStoreStandIn(app));
        PlayStoreStandIn.reset();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // The condition is checked before any wait; after that it is polled up to 300 times, 20 ms
        // apart with the main looper idled each time, about 6 seconds in all, and the test fails
        // if it never holds.
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    private CurrencyManager registeredUser(String uid) throws InterruptedException {
        CurrencyManager currency = CurrencyManager.getInstance(app);
        currency.setUid(uid);
        // Setting the uid is expected to register the user on the credits server; the wait ends
        // once the server has a balance for it.
        await(() -> CreditsService.balanceOf(uid) != null);
        return currency;
    }

    @Test
    public void balanceFollowsTheServerAndCountsEarnedCredits() throws Exception {
        String uid = "15550101";
        CurrencyManager currency = registeredUser(uid);
        // Starts at -1 so that a listener call bringing the balance to 30 can be told apart from
        // no call at all.
        final float[] told = {-1};
        currency.addBalanceListener(balance -> told[0] = balance);

        CreditsService.earn(uid, "30");
        // Turning auto-restore on is the step that leads to the server balance being fetched.
        currency.setAutoRestore(true);
        // the listeners hear of the new balance on the refresh thread, after it is set
        await(() -> currency.getBalance() == 30f && told[0] == 30f);
        assertEquals(30f, told[0], 0f);
        assertEquals("[30]", earned());

        // A rise the size of a sold pack is a purchase, not earned credit.
        CreditsService.earn(uid, "100");
        await(() -> {
            // Setting auto-restore again on every poll keeps asking for a refresh until the
            // balance reads 130, that is 30 earned plus the 100 rise.
            currency.setAutoRestore(true);
            return currency.getBalance() == 130f;
        });
        assertEquals("[30]", earned());
    }

    /** The earned credits recorded so far. */
    private String earned() throws Exception {
        // When nothing has been recorded, getJsonArray may give null, and the loop guard then
        // yields "[]".
        org.json.JSONArray entries = new EarnCreditStore(app).getJsonArray("earnCreditInfo");
        StringBuilder credits = new StringBuilder("[");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            // Entries [{credit:30},{credit:5}] would give "[30,5]"; a comma goes before every
            // entry but the first.
            credits.append(i > 0 ? "," : "").append(entries.getJSONObject(i).getInt("credit"));
        }
        return credits.append("]").toString();
    }

    /** Runs one buy through the Play screens; returns the code the purchase callback got. */
    private int buy(CurrencyManager currency) throws Exception {
        Result result = new Result();
        // requestRestore with a product id starts a purchase; idling the main looper lets it start
        // the purchase proxy activity.
        currency.requestRestore(PACK_100, result);
        shadowOf(Looper.getMainLooper()).idle();
        Intent proxyIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull(proxyIntent);
        Activity proxy = Robolectric.buildActivity(GooglePlayPurchaseActivity.class, proxyIntent).setup().get();
        // The proxy starts the store screen for a result; the test builds that screen itself and
        // passes its result code and data back to the proxy, as Android would.
        ShadowActivity.IntentForResult screen = shadowOf(proxy).getNextStartedActivityForResult();
        Activity store = Robolectric.buildActivity(PlayStorePurchaseActivity.class, screen.intent).setup().get();
        shadowOf(proxy).receiveResult(screen.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        await(() -> result.code != null);
        return result.code;
    }

    @Test
    public void googlePlayPurchaseIsCreditedOnlyWhenPaid() throws Exception {
        String uid = "15550102";
        CurrencyManager currency = registeredUser(uid);

        assertEquals(1, buy(currency));
        assertEquals("0", CreditsService.balanceOf(uid));

        PlayStoreStandIn.payNextPurchase();
        // The success convention of this listener is onFailure(0, product).
        assertEquals(0, buy(currency));
        // A paid purchase adds the pack's 100 credits on the server, and the local balance
        // follows.
        assertEquals("100", CreditsService.balanceOf(uid));
        await(() -> currency.getBalance() == 100f);
        assertEquals(0, new PlayStoreStandIn(app).getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }
}
