package com.belrino.tiger.sip;

import android.os.Handler;
import android.os.Message;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.PresenceStatus;

/**
* Handles the delayed messages of a call session.
*/
class CallMessageHandler extends Handler {

    final CallSession session;

    CallMessageHandler(CallSession callSession) {
        this.session = callSession;
    }

    @Override
    public void handleMessage(Message msg) {

        Logger2.info("handleMessage(), message what = " + msg.what);

        // Messages carry no payload; only what selects the action, and unknown codes are ignored.
        switch (msg.what) {

            // still ringing: hang up an outgoing call, reject an incoming one as busy
            case 101: {
                // The timeout can arrive after the call was answered or ended; outside RINGING it
                // does nothing.
                if (CallState.RINGING == session.callState) {
                    if (session.outgoing) {
                        session.hangup2(28);
                    } else {
                        session.reject3(486, 29);
                    }
                }
                break;
            }
            // gather the local transport for SIP-to-SIP calls, hang up any other call
            case 100: {
                if (CallType.SIP_TO_SIP != session.callType) {
                    session.hangup2(15);
                } else {
                    session.engine.getEngine().getMediaService().gatherLocalTransportWithSessionId(
                            session.mediaSessionId, null);
                }
                break;
            }
            // Accepts the call once and stamps its connect time, but only while the engine is
            // online.
            case 102: {

                // drop any other pending copy of this message
                session.handler.removeMessages(102);

                // hang up unless the engine is online
                if (PresenceStatus.ONLINE != session.engine.getPresence()) {
                    session.hangup2(30);
                    break;
                }

                // Set just before accepting, so the connect time is only recorded for accepted
                // calls.
                session.connectTime = System.currentTimeMillis();
                session.accept2();
                break;
            }
            default:
                break;
        }
    }
}
