package mp;

import billing.core.Message2;

/**
 * A non-consumable bought earlier was found: the listener gets it as the outcome, so the
 * activity finishes as paid without a new purchase.
 */
class PurchaseFoundRunnable implements Runnable {

    final MpService service;
    final Message2 message;

    PurchaseFoundRunnable(MpService service, Message2 message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        if (service.listener != null) {
            service.listener.onMessage(message);
        }
    }
}
