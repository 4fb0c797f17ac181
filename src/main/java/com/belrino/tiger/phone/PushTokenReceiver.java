/*
 * Broadcast receiver that PhoneRouter registers for push token actions. Only the token updated
 * action has an effect: it passes the token extra to ProvManager when an account is loaded. The
 * unsupported and token failed actions are matched but change nothing.
 */
package com.belrino.tiger.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.log.Logger2;
import com.belrino.tiger.prov.ProvManager;

class PushTokenReceiver extends BroadcastReceiver {
    final PhoneRouter router;

    /*package-private*/ PushTokenReceiver(PhoneRouter router) {
        super();
        this.router = router;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.debug("onReceive(), action = " + action);
        // The token is forwarded only while a main account is loaded; otherwise it is logged and
        // dropped. ProvManager must already exist here.
        if(action.equalsIgnoreCase("com.tormerio.push.token.updated.ACTION")) {
            String deviceToken = intent.getStringExtra("token");
            Logger2.debug("onReceive(), device token = " + deviceToken);
            if(ProvManager.peekInstance().getAccount() == null) {
                Logger2.debug("onReceive(), lion account is null");
            }else{
                ProvManager.peekInstance().updateDeviceToken(deviceToken);
            }
        } else if(!action.equalsIgnoreCase("com.tormerio.gcm_unsupported_action")) {
            if(action.equalsIgnoreCase("com.tormerio.gcm_get_token_failed_action")) {
                ;
            }
        }
    }
}
