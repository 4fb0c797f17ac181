/*
 * Broadcast receiver for headset plug events. When a headset is plugged in it turns the speaker
 * off through CallControls, unless an incoming call is still ringing. Unplugging is only logged.
 */
package com.zalrano.lion.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormerio.log.Logger;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;

class HeadsetPlugReceiver extends BroadcastReceiver {
    final CallActivity activity;

    HeadsetPlugReceiver(CallActivity callActivity) {
        this.activity = callActivity;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            // A missing state extra defaults to -1 and falls into the plugged branch, like any
            // value other than 0.
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    Logger.log("onReceive(), Headset is unplugged");
                    return;
                default:
                    Logger.log("onReceive(), Headset is plugged");
                    CallSession localCallSession = this.activity.callManager.getCurrentSession();
                    // i is 0 only for an incoming session that is still RINGING; in that case the
                    // speaker setting is left alone.
                    int i = (localCallSession == null || CallState.RINGING != localCallSession.getState() || localCallSession.isOutgoing()) ? 1 : 0;
                    if (this.activity.screenWakeController.isSpeakerOn() && i != 0) {
                        this.activity.screenWakeController.setSpeakerOn(false);
                        return;
                    }
                    return;
            }
        }
    }
}
