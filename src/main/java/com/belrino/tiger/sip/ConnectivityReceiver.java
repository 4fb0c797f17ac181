/*
 * Hangs up its call session when a connectivity broadcast shows no connected network while that
 * call is active. Each CONNECTIVITY_ACTION broadcast is checked against the active network from
 * ConnectivityManager. Other actions, and a network that comes back, leave the call alone.
 */
package com.belrino.tiger.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tormerio.log.Logger2;

/**
* Watches whether network connectivity is available.
*/
class ConnectivityReceiver extends BroadcastReceiver {

    final CallSession session;

    ConnectivityReceiver(CallSession callSession) {
        this.session = callSession;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo net = cm.getActiveNetworkInfo();

            // A null active network counts the same as one that exists but is not connected.
            if (!(net != null && net.isConnected())) {
                if (session.callState.isActive()) {
                    // network lost while the call is active: hang up
                    Logger2.info("onReceive(), network is not active and call state is active, hangup call");
                    session.hangup2(13);
                }
            }
        }
    }
}
