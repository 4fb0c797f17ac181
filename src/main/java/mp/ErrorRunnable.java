package mp;

import mp.billing.ServiceException;

/**
 * Relays a payment error from MpService to its listener on the main thread.
 */
class ErrorRunnable implements Runnable {

    final MpService service;
    final ServiceException error;

    ErrorRunnable(MpService service, ServiceException error) {
        this.service = service;
        this.error = error;
    }

    @Override
    public void run() {
        if (service.listener != null) {
            service.listener.onError(error);
        }
    }
}
