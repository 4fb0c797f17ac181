/*
 * Watches the phone's own call state while an app call session exists. It holds the app call when
 * the phone rings and releases that hold when the phone goes back to idle. The activity's
 * isOutgoing flag records that this listener set the hold, so the idle branch lifts the hold only
 * when that flag is set.
 */
package com.zalrano.lion.call;

import android.telephony.PhoneStateListener;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;

class CallStateListener extends PhoneStateListener {
    final CallActivity activity;

    CallStateListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        Logger2.debug("onCallStateChanged(), state = " + state);
        // With no current session, no phone state changes anything.
        if (activity.callManager.getCurrentSession() == null) {
            Logger2.debug("onCallStateChanged(), active all is null, just return");
            return;
        }
        switch (state) {
            // TelephonyManager.CALL_STATE_IDLE: there is no phone call any more.
            case 0:
                if (activity.isOutgoing) {
                    activity.isOutgoing = false;
                    activity.screenWakeController.setOnHold(false);
                    return;
                }
                return;
            // TelephonyManager.CALL_STATE_RINGING: a phone call is coming in.
            case 1:
                CallSession activeCall = activity.callManager.getCurrentSession();
                if (activeCall == null) {
                    return;
                }
                if (activeCall.getState() == CallState.IDLE) {
                    return;
                }
                // A session that is neither idle nor active, such as one still connecting, is hung
                // up instead of held. An active one is held once, and a ring while already on hold
                // changes nothing.
                if (activeCall.getState() != CallState.ACTIVE) {
                    activeCall.hangUp();
                    return;
                } else if (!activity.screenWakeController.isOnHold()) {
                    activity.isOutgoing = true;
                    activity.screenWakeController.setOnHold(true);
                    return;
                } else {
                    return;
                }
            // Other states, such as off-hook, are ignored.
            default:
                return;
        }
    }
}
