/*
 * Runnable that sets the listener's call to CallState.RINGING without checking the current state,
 * so a repeated packet sets RINGING again.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallState;

class RingbackTask implements Runnable {
    final RingbackListener listener;
    
    RingbackTask(RingbackListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        Logger2.debug("initReplyListener, processPacket(), start ringback tone");
        listener.call.setCallState(CallState.RINGING);
    }
}
