package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.NgnEventArgs;

/**
 * Carries one SIP event from the listener callback to the session's handler thread.
 */
class SipEventTask implements Runnable {

    final SipEventDispatcher forwarder;
    private final String eventName;
    private final NgnEventArgs eventArgs;

    SipEventTask(SipEventDispatcher dispatcher, String name, NgnEventArgs args) {
        this.forwarder = dispatcher;
        this.eventName = name;
        this.eventArgs = args;
    }

    @Override
    public void run() {
        forwarder.session.handleSipEvent2(this.eventName, this.eventArgs);
    }
}
