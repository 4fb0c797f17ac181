package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.NgnEventArgs;

/**
 * Carries one SIP event from the stack callback onto the work handler for dispatch.
 */
class SipEventTask implements Runnable {

    final SipMessageReceiver listener;

    private final String action;

    private final NgnEventArgs eventArgs;

    SipEventTask(SipMessageReceiver listener, String action, NgnEventArgs eventArgs) {
        this.listener = listener;
        this.action = action;
        this.eventArgs = eventArgs;
    }

    @Override
    public void run() {
        listener.handleEvent(action, eventArgs);
    }
}
