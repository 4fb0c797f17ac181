/*
 * Keeps unconfirmed payments as a JSON array of {userId, receipt} objects in one SharedPreferences
 * string, so receipts survive until the server confirms them or retries run out. Saving appends an
 * entry and removing filters entries out. Both rewrite the whole array with a synchronous commit.
 */
package com.tormerio.virtualcurrency.billing;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.PrefsStore;

public class PaymentInfoStore extends PrefsStore {

    public PaymentInfoStore(Context context) {
        super(context);
    }

    /**
     * Appends without looking for an existing entry, so saving the same receipt twice stores two
     * entries; a missing array starts a new one.
     */
    public void savePaymentInfo(String key, JSONObject paymentStatusDetails, String userId) {
        JSONObject payment = new JSONObject();

        try {
            payment.put("userId", userId);
            payment.put("receipt", paymentStatusDetails);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        JSONArray paymentInfos = getJsonArray(key);
        if (paymentInfos == null) {
            paymentInfos = new JSONArray();
        }
        paymentInfos.put(payment);

        Logger2.debug("paymentInfos = " + paymentInfos);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, paymentInfos.toString());
        editor.commit();
    }

    /**
     * Drops every entry whose userId and receipt payment_code both match, so duplicates go
     * together. Prefs are written only if at least one entry was removed. A JSONException from any
     * entry, such as one without a receipt, aborts the whole removal and leaves storage unchanged.
     */
    public void removePaymentInfo(String key, JSONObject receipt, String userId) {
        try {
            JSONArray paymentInfos = getJsonArray(key);
            if (paymentInfos != null) {
                String paymentCode = receipt.getString("payment_code");
                JSONArray newPayments = new JSONArray();
                for (int i = 0; i < paymentInfos.length(); i++) {
                    JSONObject savedPaymentInfo = paymentInfos.getJSONObject(i);
                    if (!userId.equals(savedPaymentInfo.getString("userId")) || !paymentCode.equals(savedPaymentInfo.getJSONObject("receipt").get("payment_code"))) {
                        newPayments.put(savedPaymentInfo);
                    }
                }

                if (newPayments.length() != paymentInfos.length()) {
                    Logger2.debug("paymentInfos = " + newPayments);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(key, newPayments.toString());
                    editor.commit();
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

}
