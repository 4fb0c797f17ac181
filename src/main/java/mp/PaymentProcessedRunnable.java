package mp;

import android.content.Intent;

import billing.core.Message2;

/**
 * Delivers a processed payment on the main thread: from MpService to its listener, and in
 * MpActivity to the result. Paid (2) finishes with the result; pending (1) and failed (3) set the
 * result and show dialog 8 or 9, whose button finishes; canceled (0) finishes as canceled; no
 * message at all finishes with an error.
 */
class PaymentProcessedRunnable implements Runnable {

    final MpActivity activity;
    final MpService service;
    final Message2 message;

    PaymentProcessedRunnable(MpActivity activity, Message2 message) {
        this.activity = activity;
        this.service = null;
        this.message = message;
    }

    PaymentProcessedRunnable(MpService service, Message2 message) {
        this.activity = null;
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        if (service != null) {
            if (service.listener != null) {
                service.listener.onMessage(message);
            }
            return;
        }
        if (message == null) {
            activity.finishWithError();
            return;
        }
        int status = message.getBillingStatus();
        if (status == 0) {
            activity.finishWithCancel();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("com.fortumo.android.result.BILLINGSTATUS", status);
        intent.putExtra("com.fortumo.android.result.PRODUCT_NAME", activity.productName);
        intent.putExtra("com.fortumo.android.result.SERVICE_ID", activity.serviceId);
        activity.setResult(-1, intent);
        if (status == 2) {
            activity.finish();
        } else if (status == 1) {
            activity.showDialog(8);
        } else {
            activity.showDialog(9);
        }
    }
}
