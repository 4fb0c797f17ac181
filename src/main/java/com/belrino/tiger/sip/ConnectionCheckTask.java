/*
 * Timer task that, when it fires, asks the sender's phone listeners to force a new login.
 */
package com.belrino.tiger.sip;

import java.util.TimerTask;

class ConnectionCheckTask extends TimerTask {
    final SipMessageSender sender;

    ConnectionCheckTask(SipMessageSender sender) {
        super();
        this.sender = sender;
    }

    @Override
    public void run() {
        sender.appContext.getListeners().forceLogin();
    }
}
