/*
 * Counters carried from one background invite run to the next: intervalIndex paces sends within a
 * burst, and retryCount counts attempts on the head invite.
 */
package com.belrino.tiger.xmpp;

class BackgroundSmsSendingState {
    public int intervalIndex;
    public int retryCount;

    final SmsSender smsSender;

    BackgroundSmsSendingState (SmsSender smsSender) {
        this.smsSender = smsSender;
    }

    @Override
    public String toString () {
        return " sending index of interval = " + this.intervalIndex
                + ", retry count = " + this.retryCount;
    }
}
