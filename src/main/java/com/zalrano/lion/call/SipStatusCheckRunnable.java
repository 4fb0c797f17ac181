/*
 * Reads the SIP phone's presence and shows the first-call screen's skip button unless it is
 * ONLINE. It never hides the button and must run on the UI thread.
 */
package com.zalrano.lion.call;

import android.view.View;

import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;

class SipStatusCheckRunnable implements Runnable {
    final FirstCallActivity activity;

    SipStatusCheckRunnable(FirstCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PresenceStatus status = activity.callManager.getPresence(PhoneType.SIP_PHONE);
        if (PresenceStatus.ONLINE != status) {
            activity.skipButton.setVisibility(View.VISIBLE);
        }
    }
}
