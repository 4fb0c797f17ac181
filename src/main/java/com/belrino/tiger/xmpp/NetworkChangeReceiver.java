/*
 * Hangs up an active call when connectivity is lost. On a connectivity broadcast it reads the
 * active network, and when there is none, or it is not connected, while callState.isActive()
 * holds, it ends the call with cause 13 and false. Other intents, regained connectivity and
 * inactive calls do nothing.
 */
package com.belrino.tiger.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tormerio.log.Logger2;

class NetworkChangeReceiver extends BroadcastReceiver {
    final CallSession call;
    
    NetworkChangeReceiver(CallSession call) {
        this.call = call;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The null check comes first, so the second getActiveNetworkInfo call is reached only
            // when the first returned a network.
            if ((connectivityManager.getActiveNetworkInfo() == null  
                    || !connectivityManager.getActiveNetworkInfo().isConnected()) && call.callState.isActive()) {
                Logger2.debug("onReceive(), network is not active and call state is active, hangup call");
                call.endCall(13, false);
            }
        }    
    }
}
