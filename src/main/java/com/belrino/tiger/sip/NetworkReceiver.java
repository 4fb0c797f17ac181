package com.belrino.tiger.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Hands connectivity changes to the login manager, which logs out on loss and logs in again when
 * the network is back.
 */
class NetworkReceiver extends BroadcastReceiver {

    final SipLoginManager manager;

    NetworkReceiver(SipLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.handleReachabilityChanged(cm.getActiveNetworkInfo());
        }
    }
}
