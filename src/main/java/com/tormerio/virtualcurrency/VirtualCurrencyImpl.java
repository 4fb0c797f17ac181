/*
 * Implements CurrencyManager by handing purchases to PurchaseManager and balance, listener and
 * token work to CreditManager. Both are built in the constructor, which needs a thread with a
 * Looper because CreditManager creates a Handler. setUid is the setup step: it gives both managers
 * the user id, loads the stored balance and starts token registration.
 */
package com.tormerio.virtualcurrency;

import android.content.Context;

import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.api.BalanceListener;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.api.PaymentCallback;
import com.tormerio.virtualcurrency.billing.PaymentChannel;

import java.util.ArrayList;

public class
        VirtualCurrencyImpl extends CurrencyManager {

    private PurchaseManager productPurchases;
    private CreditManager creditManager;

    public VirtualCurrencyImpl(Context context) {
        // These five product ids go to PurchaseManager; the credit amounts in them are the
        // increases awardIncrease does not count as earned.
        ArrayList<String> productIds = new ArrayList<String>();
        productIds.add("com.hitalkphone.hitalk.pid.accountrefill.100credits");
        productIds.add("com.hitalkphone.hitalk.pid.accountrefill.500credits");
        productIds.add("com.hitalkphone.hitalk.pid.accountrefill.1000credits");
        productIds.add("com.hitalkphone.hitalk.pid.accountrefill.2500credits");
        productIds.add("com.hitalkphone.hitalk.pid.accountrefill.5000credits");

        productPurchases = new PurchaseManager(context, productIds);
        creditManager = new CreditManager(context);
    }

    @Override
    public float getBalance() {
        return creditManager.getBalance();
    }

    /**
     * Goes through CreditManager.setBalance, so the value is stored, listeners hear of a change
     * and the paying type is reported.
     */
    public void setBalance(float balance) {
        creditManager.setBalance(balance);
    }

    @Override
    public synchronized void addBalanceListener(BalanceListener listener) {
        creditManager.addListener(listener);
    }

    @Override
    public void setUid(String id) {
        Logger2.d("setUserId" + id);
        productPurchases.setUserId(id);
        productPurchases.postSetup();
        // Must come before registerUser, which does nothing while the user id is null.
        creditManager.setUserId(id);
        creditManager.registerUser();
    }

    @Override
    public void requestRestore(final String productId,final PaymentCallback callback) {
       productPurchases.startPurchase(productId, callback);
    }

    @Override
    public void purchase(final String productId, final String appId, final boolean autoRestore,
                         final String currency, final String amount, final PaymentCallback callback) {
        productPurchases.startPurchaseWithParams(productId, appId, autoRestore, currency, amount, callback);
    }

    @Override
    public void setAutoRestore(boolean autoRestore) {
        // No flag is stored; the value goes to a one-off refresh, where it decides whether an
        // increase is recorded as earned credits.
        creditManager.refreshCredit2(autoRestore);
    }

    @Override
    public PaymentChannel getFortumoManager() {
        return productPurchases.getUserState();
    }

    @Override
    public synchronized void removeBalanceListener(BalanceListener listener) {
        creditManager.removeListener(listener);
    }

    @Override
    public void restore() {
        // Only clears the stored push token in CreditManager; no purchases are restored here.
        creditManager.clearToken();
    }
}
