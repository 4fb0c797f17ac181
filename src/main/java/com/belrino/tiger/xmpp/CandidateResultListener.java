/*
 * Handles the reply to a candidate packet: a null result ends the call with cause 34, but only
 * once initiateSent has been set; a non-null result does nothing.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;

class CandidateResultListener implements PacketResultListener {
    final CallSession call;
    
    CandidateResultListener(CallSession call) {
        this.call = call;
    }

    @Override
    public void onResult2(org.b.a.b.j result) {
        Logger2.debug("sendCandidatePacket(), onResult(), result = " + result);
        if (call.initiateSent && result == null) {
            call.endCall(34, true);
        }
    }

}
