/*
 * Runnable posted to the phone's work handler that passes a dialog event to the login manager's
 * handleDialogTimeout, casting args that onSipEvent has already type-checked as
 * MediaSessionDialogEventArgs.
 */
package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.MediaSessionDialogEventArgs;
import org.fenvavia.ngn.events.NgnEventArgs;

class DialogTimeoutTask implements Runnable {

    final SipLoginManager owner;
    private final NgnEventArgs args;

    DialogTimeoutTask(final SipLoginManager owner, final NgnEventArgs args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public void run() {
        owner.handleDialogTimeout((MediaSessionDialogEventArgs)args);
    }
}
