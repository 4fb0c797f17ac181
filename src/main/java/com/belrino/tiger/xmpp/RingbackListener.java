/*
 * Packet listener that ignores the packet's content and posts a RingbackTask to timeoutHandler for
 * every packet it receives.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;

class RingbackListener implements org.b.a.m {
    final CallSession call;
    
    RingbackListener(CallSession call) {
        this.call = call;
    }

    @Override
    public void a(org.b.a.b.j packet) {
        Logger2.debug("initReplyListener, processPacket(), packet = " + packet);
        call.timeoutHandler.post(new RingbackTask(this));
    }
}
