/*
 * Routes messages sent to this handler into the call screen, on the looper of the thread that
 * created it. A what of 100 carries a CallSession for updateCallState, and 102 carries a String
 * for the media state text.
 */
package com.zalrano.lion.call;

import android.os.Handler;
import android.os.Message;

import com.belrino.tiger.api.CallSession;

class CallActivityHandler extends Handler {
    final CallActivity activity;

    CallActivityHandler(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Any other what value is ignored, and message.obj is cast without checks, so senders must
        // attach the matching type.
        switch (message.what) {
            case 100:
                activity.updateCallState((CallSession) message.obj);
                break;
            case 102:
                activity.mediaStateView.setText((String) message.obj);
                break;
        }
    }
}
