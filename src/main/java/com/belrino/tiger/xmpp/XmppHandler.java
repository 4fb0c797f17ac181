/*
 * Dispatches messages on the first gvoice worker thread: code 100 hands msg.obj to the manager's
 * SmsSender for background sending. Any other code is only logged. XmppManager creates it on that
 * thread's looper.
 */
package com.belrino.tiger.xmpp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormerio.log.Logger;

class XmppHandler extends Handler {

    final XmppManager manager;

    XmppHandler(XmppManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // register.isConnected() logs again itself, so each message produces two log lines.
        Logger.log("handleMessage(), msg.what = " + msg.what + ", xmpp connected = " + manager.register.isConnected());
        switch (msg.what) {
            case 100:
                manager.packetSender.sendBackgroundSms(msg.obj);
                break;
            default:
                break;
        }
    }

}
