/*
 * Defines the virtual-currency entry point: balance queries, balance listeners, purchase and
 * restore requests, and payment-channel access. getInstance creates one VirtualCurrencyImpl from
 * the first context it is given. Every later caller gets that same instance, whatever context they
 * pass. peekInstance returns it without creating it, so it is null until getInstance has run. Both
 * methods lock on the class.
 */
package com.tormerio.virtualcurrency.api;

import android.content.Context;

import com.tormerio.virtualcurrency.VirtualCurrencyImpl;
import com.tormerio.virtualcurrency.billing.PaymentChannel;

public abstract class CurrencyManager {
    private static CurrencyManager instance;

    public static synchronized CurrencyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VirtualCurrencyImpl(context);
        }
        return instance;
    }

    public static synchronized CurrencyManager peekInstance() {
        return instance;
    }
    public abstract void setUid(String uid);

    public abstract PaymentChannel getFortumoManager();

    public abstract void setAutoRestore(boolean autoRestore);

    public abstract void addBalanceListener(BalanceListener listener);

    public abstract void purchase(String deviceId, String countryIso, boolean fortumoClusked, String productId, String number, PaymentCallback callback);

    public abstract void requestRestore(String input, PaymentCallback callback);

    public abstract float getBalance();

    public abstract void restore();

    public abstract void removeBalanceListener(BalanceListener listener);
}
