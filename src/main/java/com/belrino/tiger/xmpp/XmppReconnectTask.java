/*
 * Posted by XmppConnectionListener.b(). It re-runs post-connect setup with a null target, so
 * initAfterConnect falls back to the saved status. This happens only if the register still counts
 * as connected when the task runs.
 */
package com.belrino.tiger.xmpp;

class XmppReconnectTask implements Runnable {

    final XmppConnectionListener listener;

    XmppReconnectTask(XmppConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.manager.isConnected()) {
            listener.manager.initAfterConnect(null);
        }
    }
}
