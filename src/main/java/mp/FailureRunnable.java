package mp;

import mp.billing.BaseDialogAction;

/**
 * Relays a form the payment needs the user to fill in from MpService to its listener on the
 * main thread.
 */
class FailureRunnable implements Runnable {

    final MpService service;
    final BaseDialogAction action;

    FailureRunnable(MpService service, BaseDialogAction action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void run() {
        if (service.listener != null) {
            service.listener.onFailure(action);
        }
    }
}
