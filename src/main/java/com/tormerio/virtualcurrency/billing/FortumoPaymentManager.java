/*
 * Drives one payment channel from launch to server confirmation. startPayment records the callback
 * and user id and launches the payment activity. onPaymentStatus receives the resulting status
 * bundle, stores a successful receipt through PaymentInfoStore and calls verifyInvoice, which
 * posts it to the payment server. A missing reply or status 500 or 602 schedules delayed retries
 * through RetryHandler, which hands each one to RetryVerifyTask on a new thread; that task
 * re-reads the stored receipt, so a receipt already removed ends the chain. restorePayments
 * replays every stored receipt once, and outcomes reach PurchaseListeners and the PaymentCallback
 * through notifyListeners.
 */
package com.tormerio.virtualcurrency.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hitalkphone.hitalk.R;
import com.tormerio.iap.purchase.PurchaseInfo;
import com.tormerio.iap.purchase.PurchaseListener;
import com.tormerio.iap.purchase.PurchaseResult;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.api.PaymentCallback;
import com.belrino.tiger.util.HttpFetcher;
import mp.g;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FortumoPaymentManager {
    private static FortumoPaymentManager instance;
    private Context context;
    private PaymentCallback callback;
    /**
     * User id recorded by the latest startPayment and used by onPaymentStatus to save and verify
     * the receipt.
     */
    private String pendingTag;
    private String bundleId;
    /**
     * Raw list of PurchaseListener, added to only from the main thread by addListener.
     */
    private ArrayList listeners = new ArrayList();
    private Handler retryHandler;
    /**
     * Package-private so RetryVerifyTask and RestorePaymentsTask can read the stored receipts.
     */
    PaymentInfoStore paymentInfoStore;



    @SuppressLint({"HandlerLeak"})
    private FortumoPaymentManager(Context context, String bundleId) {
        // RetryHandler uses the no-argument Handler constructor, so it binds to the Looper of the
        // thread that first calls getInstance; that thread must have one, and delayed retries are
        // delivered there.
        this.retryHandler = new RetryHandler(this);
        mp.c.a(context, "com.hitalkphone.hitalk.PAYMENT_BROADCAST_PERMISSION");
        this.context = context;
        this.bundleId = bundleId;
        this.paymentInfoStore = new PaymentInfoStore(context);
    }

    public static FortumoPaymentManager peekInstance() {
        return instance;
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their context and
     * bundleId.
     */
    public static FortumoPaymentManager getInstance(Context context, String bundleId) {
        if (instance == null) {
            instance = new FortumoPaymentManager(context, bundleId);
        }
        return instance;
    }

    /**
     * Delivers a result to each non-null listener, then sends the stored callback onFailure with
     * the result code and the info's product id, or an empty string when info is null.
     */
    private void notifyListeners(PurchaseResult result, PurchaseInfo info) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            PurchaseListener listener = (PurchaseListener) it.next();
            if (listener != null) {
                listener.onResult(result, info);
            }
        }
        if (callback != null) {
            callback.onFailure(result.getResultCode(), info == null ? "" : info.getProductId());
        }
    }

    /**
     * Each retry gets its own thread so the network request in verifyInvoice stays off the
     * handler's Looper thread.
     */
    void scheduleRetry(String paymentCode, String userId, int retryCount) {
        new Thread(new RetryVerifyTask(this, userId, paymentCode, retryCount)).start();
    }

    /**
     * Posts a stored receipt to the payment server and acts on the reply. retryCount counts
     * earlier attempts: a missing reply, 500 or 602 schedules another attempt while it is below 9,
     * listeners hear a failure once when it equals 2, and from 9 up 500 and 602 drop the receipt.
     */
    void verifyInvoice(JSONObject receipt, String userId, int retryCount) {
        String pluginServiceUrl = "";
        JSONObject jsonObject = null;
        JSONObject jsonRequest = null;
        try {
            jsonRequest = new JSONObject();
            jsonRequest.put("platform", "Android");
            jsonRequest.put("bundleId", bundleId);
            jsonRequest.put("channel", "fortumo");
            jsonRequest.put("uid", userId);
            // The receipt is serialized and URL-encoded into a string field rather than nested as
            // an object.
            jsonRequest.put("receipt-data", URLEncoder.encode(receipt.toString(), "UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        Logger2.debug("jsonRequest = " + jsonRequest);
        // Debug logging also selects the development endpoint instead of the production one.
        if (Logger2.isDebugging()) {
            pluginServiceUrl = "http://dev.payment-server.example:8081/credits/telefund/v1/buy";
        } else {
            pluginServiceUrl = "https://payment-server.example/credits/telefund/v1/buy";
        }

        // A null result is treated as a transport failure and retried like a server error.
        jsonObject = HttpFetcher.fetch(pluginServiceUrl, jsonRequest);

        Logger2.debug("jsonResponse = " + jsonObject);
        if (jsonObject == null) {
            if (retryCount < 9) {
                RetryMessage retryMessage;
                try {
                    // Retries are keyed by payment_code; a receipt without one cannot be retried,
                    // so the chain stops here.
                    retryMessage = new RetryMessage(this, receipt.getString("payment_code"), userId, retryCount);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    if (2 == retryCount) {
                        PaymentStats.logFortumoFailed("Unreturned-ReturnTimeout");
                        notifyListeners(new PurchaseResult(25, "Unkown error", -1), null);
                        return;
                    }
                    return;
                }
                // Delay doubles per attempt: 5000 ms times 2^retryCount, so attempt 0 waits 5 s,
                // attempt 2 waits 20 s and attempt 8 waits 1,280 s, about 21 minutes.
                retryHandler.sendMessageDelayed(Message.obtain(retryHandler, 1, retryMessage), (long) ((int) Math.pow(2.0d, (double) retryCount)) * 5000);
                // The failure is reported at the third attempt while retries continue, so
                // listeners hear it once rather than after up to ten attempts.
                if (2 == retryCount) {
                    PaymentStats.logFortumoFailed("Unreturned-ReturnTimeout");
                    notifyListeners(new PurchaseResult(25, "Unkown error", -1), null);
                    return;
                }
                return;
            }
            return;
        }
        int statusCode = 0;

        try {
            // A reply without result.statusCode throws and lands in the outer catch as code 2000.
            statusCode = jsonObject.getJSONObject("result").getInt("statusCode");
            String balance;
            String uid;
            PurchaseInfo purchaseInfo;
            RetryMessage retryMessage;
            switch (statusCode) {
                case 200:
                    JSONObject sjo = jsonObject.getJSONObject("balance");
                    uid = sjo.getString("uid");
                    Logger2.debug("uid = " + uid);
                    balance = sjo.getString("value");
                    purchaseInfo = new PurchaseInfo();
                    purchaseInfo.setBalance(balance);
                    purchaseInfo.setAccountId(uid);
                    notifyListeners(new PurchaseResult(0, "IAB Success", -1), purchaseInfo);
                    // Dropping the confirmed receipt keeps restorePayments from resending it.
                    paymentInfoStore.removePaymentInfo("shared_pref_key_payment_info", receipt, userId);
                    PaymentStats.logFortumoSucceed(receipt.getString("credit_amount"), uid);
                    break;
                // No retry, and the stored receipt is kept, so a later restorePayments resends it.
                case 400:
                    notifyListeners(new PurchaseResult(600, "Request Server error", -1), null);
                    PaymentStats.logFortumoFailed("400-RequestServerURLNotFound");
                    break;
                case 500:
                    // Exhausted retries drop the receipt without notifying anyone; restorePayments
                    // passes 9, so it always lands here for 500 and 602.
                    if (retryCount >= 9) {
                        paymentInfoStore.removePaymentInfo("shared_pref_key_payment_info", receipt, userId);
                        break;
                    }
                    try {
                        retryMessage = new RetryMessage(this, receipt.getString("payment_code"), userId, retryCount);
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                        if (2 == retryCount) {
                            PaymentStats.logFortumoFailed("Unkown error");
                            notifyListeners(new PurchaseResult(25, "Receipt not found", -1), null);
                            return;
                        }
                        return;
                    }
                    retryHandler.sendMessageDelayed(Message.obtain(retryHandler, 1, retryMessage), (long) ((int) Math.pow(2.0d, (double) retryCount)) * 5000);
                    if (2 == retryCount) {
                        PaymentStats.logFortumoFailed("500-ServerDown");
                        notifyListeners(new PurchaseResult(25, "Receipt not found", -1), null);
                        break;
                    }
                    break;
                case 602:
                    if (retryCount >= 9) {
                        paymentInfoStore.removePaymentInfo("shared_pref_key_payment_info", receipt, userId);
                        break;
                    }

                    // Unlike the 500 branch, a missing payment_code here throws to the outer catch
                    // and reports code 2000.
                    retryMessage = new RetryMessage(this, receipt.getString("payment_code"), userId, retryCount);
                    retryHandler.sendMessageDelayed(Message.obtain(this.retryHandler, 1, retryMessage), (long) ((int) Math.pow(2, (double) retryCount)) * 5000);
                    if (2 == retryCount) {
                        PaymentStats.logFortumoFailed("602-BillNotFound");
                        notifyListeners(new PurchaseResult(25, "Receipt not found", -1), null);
                    }

                break;
                // Any other status reports code 2000 and keeps the stored receipt.
                default:
                    notifyListeners(new PurchaseResult(2000, "Unkown error", -1), null);
                    PaymentStats.logFortumoFailed("Unkown error");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyListeners(new PurchaseResult(2000, "Unkown error", -1), null);
            PaymentStats.logFortumoFailed("Unkown error");
        }

    }

    /**
     * Launches the payment activity and remembers callback and userId for onPaymentStatus; the
     * returned 0 is constant.
     */
    public int startPayment(String countryIso, String payTitleSms, String userId, boolean payViaCreditCard, String productId, String method, PaymentCallback callback) {
        this.callback = callback;
        g mpBuilder = new g();
        mpBuilder.a(countryIso, payTitleSms);
        mpBuilder.a(payViaCreditCard);
        mpBuilder.a(R.drawable.ic_launcher);
        mpBuilder.b(productId);
        mpBuilder.a(method);
        Intent paymentIntent = mpBuilder.a().a(context);
        // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because context may not be an
        // Activity.
        paymentIntent.addFlags(268435456);
        context.startActivity(paymentIntent);
        pendingTag = userId;
        return 0;
    }

    /**
     * Maps billing_status: 0 reports code 20, 1 and 4 are only logged, 2 stores the receipt and
     * verifies it, and 3 or any other value reports 21.
     */
    public void onPaymentStatus(Bundle bundle) {
        int billingStatus = bundle.getInt("billing_status");
        Logger2.debug("billing_status: " + billingStatus);
        switch (billingStatus) {
            case 0:
                PaymentStats.logFortumoFailed("Fortumo-NotSent");
                notifyListeners(new PurchaseResult(20, "Unkown error", -1), null);
                return;
            case 1:
                PaymentStats.logFortumoFailed("Fortumo-PendingForPaying");
                return;
            case 2:

                // Every bundle extra is copied, since verifyInvoice and the stored lookups later
                // read payment_code and credit_amount from this object.
                JSONObject paymentStatusDetails = new JSONObject();
                try {
                    for (String key : bundle.keySet()) {
                        paymentStatusDetails.put(key, bundle.get(key));
                        Logger2.debug(key + ": " + bundle.get(key));
                    }
                    // Saved before verification so the receipt survives a failed request or
                    // process exit and can be resent by restorePayments.
                    paymentInfoStore.savePaymentInfo("shared_pref_key_payment_info", paymentStatusDetails, pendingTag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // onSuccess fires on the payment result, before the server has confirmed or
                // credited anything.
                if (callback != null) {
                    callback.onSuccess();
                }
                verifyInvoice(paymentStatusDetails, pendingTag, 0);
                return;
            case 3:
                PaymentStats.logFortumoFailed("Fortumo-DeductFailed");
                notifyListeners(new PurchaseResult(21, "Unkown error", -1), null);
                return;
            case 4:
                PaymentStats.logFortumoFailed("Fortumo-AlternativeMethod");
                return;
            default:
                PaymentStats.logFortumoFailed("Fortumo-DeductFailed");
                notifyListeners(new PurchaseResult(21, "Unkown error", -1), null);
                return;
        }

    }

    /**
     * Calls from other threads are ignored silently, and a listener already present is not added
     * twice.
     */
    public void addListener(PurchaseListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper() && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    public void restorePayments() {
        new Thread(new RestorePaymentsTask(this)).start();
    }
}
