/*
 * Purchase flow over the Play billing binder, whose state lives in fields shared by every step:
 * purchase stores the verify settings and binds, onServiceConnected stores the binder and restores
 * owned purchases, queryStatus hands the buy screen to GooglePlayPurchaseActivity, which calls
 * back through the static instance into onBuyResult. Both restored and new purchases go through
 * verify, whose server answer decides consume, and every outcome goes through notifyResult.
 * queryStatus needs the binder, so it returns -1 until purchase has been called and the connection
 * has come up.
 */
package com.tormerio.iap.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.tormerio.iap.purchase.PurchaseListener;
import com.tormerio.iap.purchase.PurchaseResult;
import com.tormerio.iap.purchase.PurchaseService;
import com.tormerio.iap.verify.IapLog;
import com.tormerio.iap.verify.ReceiptVerifier;
import com.tormerio.iap.verify.VerifierCallback;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Google Play in-app billing (API version 3). purchase(items, verifyUrl, bundleId) sets the
 * service up: it binds to the Play billing service and sends every owned, unconsumed purchase to
 * the verify server. queryStatus(productId, accountId) starts a buy and returns its request id
 * (-1 when no buy can start): the buy screen runs in GooglePlayPurchaseActivity, the receipt goes
 * to the verify server, and a purchase is consumed once the server has credited it (or refused it
 * for good). release() ends the purchase flow under way. Results reach the listeners on the main
 * thread, identified by request id.
 */
public class GooglePlayPurchaseService implements PurchaseService, ServiceConnection {
    static final int API_VERSION = 3;
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Set by each constructor, so the latest service made is the one the buy activity reports to.
     */
    static GooglePlayPurchaseService instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets the main-thread loop in notifyResult run while listeners are added or
     * removed.
     */
    private final List<PurchaseListener> listeners = new CopyOnWriteArrayList<PurchaseListener>();
    private IInAppBillingService billingService;
    /**
     * Marks a bind under way, so a second purchase call before the connection comes up does not
     * bind again.
     */
    private boolean bound;
    private ArrayList<String> itemIds;
    private String verifyUrl;
    private String bundleId;
    /**
     * Shared by buys and restored purchases; each takes the next value.
     */
    private int nextRequestId;
    /**
     * Allows one buy screen at a time; it is set when the screen is launched and cleared by
     * onBuyResult or release.
     */
    private boolean purchasing;

    public GooglePlayPurchaseService(Context context) {
        this.context = context.getApplicationContext();
        instance = this;
    }

    @Override
    public void addListener(PurchaseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(PurchaseListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void release() {
        purchasing = false;
    }

    @Override
    public void purchase(ArrayList<String> itemIds, String verifyUrl, String bundleId) {
        this.itemIds = itemIds;
        this.verifyUrl = verifyUrl;
        this.bundleId = bundleId;
        if (billingService != null) {
            restorePurchases();
        } else if (!bound) {
            Intent intent = new Intent(BIND_ACTION);
            intent.setPackage("com.android.vending");
            // Binds only when the Play Store package offers the billing service, so devices
            // without it just log.
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            } else {
                IapLog.debug("no Google Play billing service");
            }
        }
    }

    @Override
    public int queryStatus(String productId, String accountId) {
        if (billingService == null || purchasing) {
            IapLog.debug("cannot start a purchase: service " + billingService + ", purchasing " + purchasing);
            return -1;
        }
        // The id is taken even when the buy fails below, so a failed attempt still has its own id
        // in the listener result.
        int requestId = nextRequestId++;
        try {
            Bundle buy = billingService.getBuyIntent(API_VERSION, context.getPackageName(), productId,
                    ItemType.ITEM_TYPE_INAPP.typeName, accountId);
            // A missing response code counts as 6, so only an explicit 0 with a PendingIntent goes
            // on to the buy screen.
            int code = buy.getInt("RESPONSE_CODE", 6);
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            if (code != 0 || buyIntent == null) {
                notifyResult(new PurchaseResult(code, "getBuyIntent failed", requestId), null);
                return requestId;
            }
            purchasing = true;
            Intent intent = new Intent(context, GooglePlayPurchaseActivity.class);
            intent.putExtra(GooglePlayPurchaseActivity.EXTRA_BUY_INTENT, buyIntent);
            intent.putExtra(GooglePlayPurchaseActivity.EXTRA_REQUEST_ID, requestId);
            // The context is the application context, which can start an activity only in a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RemoteException e) {
            notifyResult(new PurchaseResult(-1001, e.getMessage(), requestId), null);
        }
        return requestId;
    }

    /**
     * The buy screen's answer, from GooglePlayPurchaseActivity.
     */
    void onBuyResult(int requestId, int resultCode, Intent data) {
        // Cleared before anything else, so a failing or cancelled buy still allows the next
        // queryStatus.
        purchasing = false;
        int code = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode != Activity.RESULT_OK || code != 0) {
            // RESULT_CANCELED with a response code of 0 is reported as 1; any other failure keeps
            // the code, e.g. RESULT_OK with code 7 reports 7.
            notifyResult(new PurchaseResult(resultCode == Activity.RESULT_CANCELED && code == 0 ? 1 : code,
                    "purchase not completed", requestId), null);
            return;
        }
        try {
            PurchaseInfo info = new PurchaseInfo(ItemType.ITEM_TYPE_INAPP,
                    data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            verify(info, requestId);
        } catch (JSONException | NullPointerException e) {
            notifyResult(new PurchaseResult(-1002, "bad purchase data", requestId), null);
        }
    }

    private void restorePurchases() {
        try {
            Bundle owned = billingService.getPurchases(API_VERSION, context.getPackageName(),
                    ItemType.ITEM_TYPE_INAPP.typeName, null);
            if (owned.getInt("RESPONSE_CODE", 6) != 0) {
                return;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are read by the same index; an exception at any item
            // ends the loop, and the purchases after it wait for the next set-up.
            for (int i = 0; data != null && i < data.size(); i++) {
                verify(new PurchaseInfo(ItemType.ITEM_TYPE_INAPP, data.get(i), signatures.get(i)), nextRequestId++);
            }
        } catch (Exception e) {
            IapLog.debug("restore failed: " + e);
        }
    }

    /**
     * 200 credits the purchase; 4004 (no such user) and 600 (receipt refused) end it for good; any
     * other answer keeps it owned, to be sent again at the next set-up.
     */
    private void verify(final PurchaseInfo info, final int requestId) {
        ReceiptVerifier.verify(bundleId, verifyUrl, info.getAccountId(), info.getPurchaseData(), info.getSignature(),
                new VerifierCallback() {
                    @Override
                    public void onSuccess(String uid, String value, int statusCode) {
                        if (statusCode == 200) {
                            info.setBalance(value);
                            // Consumed before the listeners hear of it, so the item is free to be
                            // bought again when they react.
                            consume(info);
                            notifyResult(new PurchaseResult(0, "OK", requestId), info);
                        } else {
                            if (statusCode == 4004 || statusCode == 600) {
                                consume(info);
                            }
                            // A status of 0 is reported as 2000, so the code in the result is
                            // never the success code 0.
                            notifyResult(new PurchaseResult(statusCode == 0 ? 2000 : statusCode, "not credited", requestId), info);
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, String errorMsg) {
                        // No consume here: the purchase stays owned and is sent again by the next
                        // restore.
                        notifyResult(new PurchaseResult(responseCode, errorMsg, requestId), info);
                    }
                }, null);
    }

    private void consume(PurchaseInfo info) {
        try {
            // Without a connection the consume is skipped and the purchase stays owned.
            if (billingService != null) {
                billingService.consumePurchase(API_VERSION, context.getPackageName(), info.getToken());
            }
        } catch (RemoteException e) {
            IapLog.debug("consume failed: " + e);
        }
    }

    private void notifyResult(final PurchaseResult result, final PurchaseInfo info) {
        IapLog.debug("purchase result " + result + " " + info);
        // Verifier callbacks and binder calls may come on other threads; posting makes every
        // listener call run on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PurchaseListener listener : listeners) {
                    listener.onResult(result, info);
                }
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        billingService = IInAppBillingService.Stub.asInterface(service);
        // Restores only once purchase has stored a verify URL.
        if (verifyUrl != null) {
            restorePurchases();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        billingService = null;
        // Clearing bound lets the next purchase call bind again.
        bound = false;
    }
}
