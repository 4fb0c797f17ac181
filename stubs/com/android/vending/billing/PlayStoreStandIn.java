/*
 * Stand-in for the Play Store's billing service (bound with
 * com.android.vending.billing.InAppBillingService.BIND). Its purchase screen answers unpaid
 * (user cancelled) unless a test's own call payNextPurchase() says the next one is paid. A paid
 * purchase stays owned until consumed; its data is signed with HMAC-SHA256 under SIGNING_KEY,
 * which the stub payment server checks.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
    public static final String SIGNING_KEY = "stub-play-store-signing-key";

    private static boolean nextPurchasePaid;
    private static int orderCount;
    /** token -> {purchase data, signature} of owned, unconsumed purchases */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    private final Context context;

    public PlayStoreStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The next purchase screen completes paid. */
    public static synchronized void payNextPurchase() {
        nextPurchasePaid = true;
    }

    public static synchronized void reset() {
        nextPurchasePaid = false;
        owned.clear();
    }

    static synchronized boolean takePaid() {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        return paid;
    }

    static synchronized String[] addPurchase(String packageName, String sku, String developerPayload) throws Exception {
        orderCount++;
        String token = "token." + System.currentTimeMillis() + "." + orderCount;
        JSONObject data = new JSONObject();
        data.put("orderId", "GPA.stub-" + System.currentTimeMillis() + "-" + orderCount);
        data.put("packageName", packageName);
        data.put("productId", sku);
        data.put("purchaseTime", System.currentTimeMillis());
        data.put("purchaseState", 0);
        data.put("developerPayload", developerPayload);
        data.put("purchaseToken", token);
        String purchaseData = data.toString();
        String[] purchase = {purchaseData, sign(purchaseData)};
        owned.put(token, purchase);
        return purchase;
    }

    /**
     * Play signs purchase data with an RSA key whose public half the app holds; this HMAC under a
     * shared constant can be checked only by a party that also has SIGNING_KEY.
     */
    static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGNING_KEY.getBytes("UTF-8"), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle result = new Bundle();
        for (String[] purchase : owned.values()) {
            // Ownership is found by a text match on productId across all owned purchases, whatever
            // the package or type.
            if (purchase[0].contains("\"productId\":\"" + sku + "\"")) {
                result.putInt("RESPONSE_CODE", 7);
                return result;
            }
        }
        Intent intent = new Intent(context, PlayStorePurchaseActivity.class);
        intent.putExtra("packageName", packageName);
        intent.putExtra("sku", sku);
        intent.putExtra("developerPayload", developerPayload);
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orderCount, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
