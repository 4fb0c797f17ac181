/*
 * Runnable posted to the phone's work handler that passes a stack event to handleMsStackEvent,
 * casting args that onSipEvent has already type-checked.
 */
package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnStackEventArgs;

class StackEventTask implements Runnable {

    final SipLoginManager owner;
    private final NgnEventArgs args;

    StackEventTask(final SipLoginManager owner, final NgnEventArgs args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public void run() {
        owner.handleMsStackEvent((NgnStackEventArgs)args);
    }
}
