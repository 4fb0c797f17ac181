package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.NgnEventArgs;

/**
 * Carries one SIP event from the listener callback to the session's handler thread,
 * or from the stack callback onto the work handler for dispatch.
 */
class SipEventTask implements Runnable {

    final SipEventDispatcher forwarder;

    final SipMessageReceiver listener;

    private final String eventName;
    private final NgnEventArgs eventArgs;

    SipEventTask(SipEventDispatcher dispatcher, String name, NgnEventArgs args) {
        this.forwarder = dispatcher;
        this.listener = null;
        this.eventName = name;
        this.eventArgs = args;
    }

    SipEventTask(SipMessageReceiver listener, String action, NgnEventArgs eventArgs) {
        this.forwarder = null;
        this.listener = listener;
        this.eventName = action;
        this.eventArgs = eventArgs;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.handleEvent(this.eventName, this.eventArgs);
        } else {
            forwarder.session.handleSipEvent(this.eventName, this.eventArgs);
        }
    }
}
