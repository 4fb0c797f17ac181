package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.services.INgnSipService;

/**
 * Moves SIP stack callbacks onto the session's handler thread, where events run in the order they
 * were posted.
 */
class SipEventDispatcher implements INgnSipService.ISipEventListener {

    final CallSession session;

    SipEventDispatcher(CallSession callSession) {
        this.session = callSession;
    }

    /**
     * Posts the event to the session's handler, where it is handled.
     */
    @Override
    public void onSipEvent(String type, NgnEventArgs args) {
        session.handler.post(new SipEventTask(this, type, args));
    }
}
