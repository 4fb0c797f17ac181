/*
 * Retries an SMS fetch on the gvoice handler, waiting 60 seconds between attempts, until
 * receiveSms2 succeeds or three attempts have failed.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;

class SmsFetchRetryRunnable implements Runnable {
    SmsFetchRetryRunnable(SmsReceiver receiver) {
        this.receiver = receiver;
    }

    public void reset2 () {
        Logger2.debug("SmsFetchRetryRunnable::reset()");
        retryCount = 0;
    }

    private int retryCount = 0;

    final SmsReceiver receiver;

    @Override
    public void run () {
        Logger2.debug("SmsFetchRetryRunnable::run(), retryCount = " + retryCount);
        if (receiver.receiveSms2()) {
            Logger2.debug("SmsFetchRetryRunnable::run(), receive sms successfully");
        } else {
            // From 0, the first two failures set the count to 1 and 2 and repost; the third sets
            // it to 3 and stops. Success does not clear the count, so reset2 must run before
            // reuse.
            retryCount++;
            if (retryCount < 3) {
                Logger2.debug("SmsFetchRetryRunnable::run(), receive sms failed, post self delayed again, retry count = " + retryCount);
                receiver.xmppService.getGvoiceHandler().postDelayed(this, 60000);
            } else {
                Logger2.debug("SmsFetchRetryRunnable::run(), receive sms failed, over max retry count, finish");
            }
        }
    }
}
