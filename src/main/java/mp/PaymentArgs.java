package mp;

import billing.core.Message2;
import billing.core.StatusListener;

/**
 * Holds the activity, a status listener, a payment message and a code
 */
class PaymentArgs {

    final MpActivity activity;

    StatusListener product;
    Message2 payment;
    int requestCode;

    PaymentArgs(MpActivity activity , StatusListener product, Message2 payment, int requestCode) {
        this.activity = activity;
        this.product = product;
        this.payment = payment;
        this.requestCode = requestCode;
    }
}
