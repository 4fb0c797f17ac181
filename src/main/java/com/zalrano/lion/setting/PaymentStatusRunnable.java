/*
 * Holds a payment-status Bundle so it can run later; when it runs, it hands the bundle to
 * onPaymentStatus of the payment manager returned by peekInstance.
 */
package com.zalrano.lion.setting;

import android.os.Bundle;

import com.tormerio.virtualcurrency.billing.FortumoPaymentManager;

class PaymentStatusRunnable implements Runnable {
    final PaymentStatusReceiver receiver;
    private final Bundle bundle;

    PaymentStatusRunnable(PaymentStatusReceiver receiver2, Bundle bundle2) {
        this.receiver = receiver2;
        this.bundle = bundle2;
    }

    @Override
    public void run() {
        FortumoPaymentManager.peekInstance().onPaymentStatus(this.bundle);
    }
}
