/*
 * Handles the reply to an initiate packet. initiateSent is set first, whatever the result, which
 * is what lets CandidateResultListener act on null replies. A null result ends the call with cause
 * 34. Otherwise candidates are sent, and a CallException from that ends the call with cause 13.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;

class InitiateResultListener implements PacketResultListener {
    final CallSession call;
    
    InitiateResultListener(CallSession call) {
        this.call = call;
    }
    
    @Override
    public void onResult2(org.b.a.b.j result) {
        Logger2.debug("sendInitiatePacket(), onResult(), result = " + result);
        call.initiateSent = true;
        if (result == null) {
            call.endCall(34, true);
        } else {
            try {
                call.sendCandidatePacket();
            } catch (CallException e) {
                e.printStackTrace();
                call.endCall(13, true);
            }
        }
    }
}
