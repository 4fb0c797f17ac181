package mp;

import billing.core.Message2;

/**
 * A non-consumable bought within the last hours is still pending: the listener gets it, so the
 * activity shows it as pending instead of charging again.
 */
class PendingPurchaseRunnable implements Runnable {

    final MpService service;
    final Message2 message;

    PendingPurchaseRunnable(MpService service, Message2 message) {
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
