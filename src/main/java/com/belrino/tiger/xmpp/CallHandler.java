/*
 * Runs two timer messages for a CallSession on this Handler's thread. Message 101 ends a call that
 * is still RINGING, through endCall for outgoing calls and rejectWithCause for incoming ones.
 * Message 102 accepts the call when presence is available and ends it otherwise. Any other message
 * code is ignored.
 */
package com.belrino.tiger.xmpp;

import android.os.Handler;
import android.os.Message;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallState;

class CallHandler extends Handler {
    final CallSession call;
    
    CallHandler(CallSession call) {
        this.call = call;
    }
    
    @Override
    public void handleMessage(Message msg) {
        Logger2.debug("handleMessage(), message what = " + msg.what);
        switch (msg.what) {
        case 101:
            if (CallState.RINGING == call.callState) {
                if (call.outgoing) {
                    call.endCall(28, true);
                } else {
                    call.rejectWithCause(29);
                }
            }
            break;
        case 102:
            // Drops any further 102 messages queued on timeoutHandler, so a duplicate cannot run a
            // second accept.
            call.timeoutHandler.removeMessages(102);
            if (call.session.getPresence().isAvailable()) {
                call.startTime = System.currentTimeMillis();
                call.connection = XmppRegister.getInstance().getConnection();
                call.accept2();
            } else {
                call.endCall(30, false);
            }
            break;
        default:
            break;
        }
    }
}
