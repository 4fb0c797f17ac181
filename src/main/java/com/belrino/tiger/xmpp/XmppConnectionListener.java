/*
 * Turns each connection callback into a task posted on the gtalk handler, so cleanup and
 * re-initialisation run on that thread in sequence with login work. a() posts a close task without
 * reconnect, a(Exception) posts one with reconnect, and b() posts an XmppReconnectTask.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger;

class XmppConnectionListener implements org.b.a.i {

    final XmppRegister manager;

    XmppConnectionListener(XmppRegister manager) {
        this.manager = manager;
    }

    /**
     * Posting rather than running inline moves the cleanup off the calling thread onto the gtalk
     * thread.
     */
    private void onConnectionClosed(boolean needReconnect) {
        Logger.log("connectionListener, onConnectionClosed(), current status = " + manager.status);
        // post connection closed event
        XmppConnectionClosedTask closeTask = new XmppConnectionClosedTask(this, needReconnect);
        manager.gtalkManager.getGtalkHandler().post(closeTask);
    }

    @Override
    public void a() {
        Logger.log("connectionListener, connectionClosed()");
        onConnectionClosed(false);
    }

    @Override
    public void a(Exception error) {
        Logger.log("connectionListener, connectionClosedOnError()");
        error.printStackTrace();
        // Unlike a(), this path requests automatic login after cleanup.
        onConnectionClosed(true);
    }

    @Override
    public void b() {
        Logger.log("connectionListener, reconnectionSuccessful()");
        // post reconnect event
        XmppReconnectTask task = new XmppReconnectTask(this);
        manager.gtalkManager.getGtalkHandler().post(task);
    }

}
