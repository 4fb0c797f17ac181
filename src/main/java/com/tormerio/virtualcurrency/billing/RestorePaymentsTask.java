/*
 * Replays every stored payment to the server, one after another, on the thread restorePayments
 * starts. The array is read once, so entries removed by verifyInvoice during the loop don't
 * disturb it. retryCount 9 allows a single attempt: verifyInvoice schedules no retry and drops
 * entries answered with 500 or 602.
 */
package com.tormerio.virtualcurrency.billing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tormerio.log.Logger2;

class RestorePaymentsTask implements Runnable {
    final FortumoPaymentManager manager;

    RestorePaymentsTask(FortumoPaymentManager fortumoPaymentManager) {
        this.manager = fortumoPaymentManager;
    }

    public void run() {
        JSONArray jsonPayments = this.manager.paymentInfoStore.getJsonArray("shared_pref_key_payment_info");
        Logger2.debug("restore(), jsonPayments = " + jsonPayments);
        if (jsonPayments != null) {
            for (int i = 0; i < jsonPayments.length(); i++) {
                try {
                    JSONObject jsonPayment = (JSONObject) jsonPayments.get(i);
                    if (jsonPayment != null) {
                        this.manager.verifyInvoice(jsonPayment.getJSONObject("receipt"), jsonPayment.getString("userId"), 9);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
