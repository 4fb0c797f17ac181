/*
 * Runs one retry of server verification off the handler's thread. It reloads the stored payments
 * and resends only the first entry matching both user id and payment code, with the given attempt
 * count. If nothing matches, because success or exhausted retries removed the entry, the retry
 * chain ends silently.
 */
package com.tormerio.virtualcurrency.billing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tormerio.log.Logger2;

class RetryVerifyTask implements Runnable {
    final FortumoPaymentManager manager;
    private final String paymentCode;
    private final String userId;
    private final int retryCount;

    /**
     * Takes userId before paymentCode, unlike scheduleRetry and RetryMessage; swapping the two
     * would make the lookup match nothing.
     */
    RetryVerifyTask(FortumoPaymentManager fortumoPaymentManager, String userId, String paymentCode, int retryCount) {
        this.manager = fortumoPaymentManager;
        this.userId = userId;
        this.paymentCode = paymentCode;
        this.retryCount = retryCount;
    }

    public void run() {
        JSONArray jsonPayments = this.manager.paymentInfoStore.getJsonArray("shared_pref_key_payment_info");
        Logger2.debug("retryVerifyInvoice(), jsonPayments = " + jsonPayments);
        if (jsonPayments != null) {
            for (int i = 0; i < jsonPayments.length(); i++) {
                try {
                    JSONObject jsonPayment = (JSONObject) jsonPayments.get(i);
                    // An entry lacking userId or receipt fields throws, the catch skips it, and
                    // the search continues with the next entry.
                    if (jsonPayment != null && this.userId.equals(jsonPayment.getString("userId")) && this.paymentCode.equals(jsonPayment.getJSONObject("receipt").getString("payment_code"))) {
                        this.manager.verifyInvoice(jsonPayment.getJSONObject("receipt"), this.userId, this.retryCount);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
