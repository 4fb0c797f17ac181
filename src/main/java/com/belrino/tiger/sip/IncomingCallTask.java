/*
 * Carries one invite event onto the listener's handler; run hands it unchanged to
 * handleIncomingCall.
 */
package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.NgnInviteEventArgs;

class IncomingCallTask implements Runnable {

    final IncomingCallListener listener;
    private final NgnInviteEventArgs args;

    IncomingCallTask(IncomingCallListener incomingCallListener, NgnInviteEventArgs inviteEventArgs) {
        this.listener = incomingCallListener;
        this.args = inviteEventArgs;
    }

    @Override
    public void run() {
        this.listener.handleIncomingCall(this.args);
    }
}
