/*
 * Turns a message with what 1 into the next attempt, raising the carried retry count first; for
 * example, a failed attempt 0 reruns as attempt 1.
 */
package com.tormerio.virtualcurrency.billing;

import android.os.Handler;
import android.os.Message;

class RetryHandler extends Handler {
    final FortumoPaymentManager manager;

    RetryHandler(FortumoPaymentManager fortumoPaymentManager) {
        this.manager = fortumoPaymentManager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (1 == msg.what) {
            RetryMessage rm = (RetryMessage) msg.obj;
            this.manager.scheduleRetry(rm.paymentCode, rm.userId, ++rm.retryCount);
        }
    }
}
