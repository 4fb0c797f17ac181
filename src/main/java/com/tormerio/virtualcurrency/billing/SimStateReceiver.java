/*
 * Listens for SIM state broadcasts for PaymentChannelSelector and reruns its Fortumo check when
 * the state actually changes.
 */
package com.tormerio.virtualcurrency.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tormerio.log.Logger2;

class SimStateReceiver extends BroadcastReceiver {
    final PaymentChannelSelector selector;
    SimStateReceiver(PaymentChannelSelector paymentChannelSelector){
        selector = paymentChannelSelector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Logger2.debug("simStateReceiver, getSimState=  " + telephonyManager.getSimState());
            // Acts only when Fortumo is enabled and the state differs from selector.simState, so
            // repeated broadcasts of the same state cost nothing; while Fortumo is disabled,
            // simState is left as it was.
            if (selector.isFortumoEnabled() && telephonyManager.getSimState() != selector.simState) {
                selector.simState = telephonyManager.getSimState();
                selector.checkFortumoSupport();
            }
        }
    }
}
