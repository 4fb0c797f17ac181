/*
 * Decides, per incoming packet, whether it belongs to one call. Only org.b.b.c.u packets whose d()
 * equals the call's googleSessionId can pass, and among those INITIATE packets are still refused.
 * Any other packet class is rejected.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;

class CallEventFilter implements org.b.a.a.c {
    final CallSession call;
    
    CallEventFilter(CallSession call) {
        this.call = call;
    }
    
    @Override
    public boolean a(org.b.a.b.j packet) {
        if (packet instanceof org.b.b.c.u) {
            final org.b.b.c.u gPacket = (org.b.b.c.u) packet;
            // googleSessionId is the receiver of equals, so it must be set before this filter is
            // used.
            if (!call.googleSessionId.equals(gPacket.d())) {
                Logger2.debug("CallEventFilter::accept(), session id is not equal to " 
                        + "call id, ignore, session id = " + gPacket.d()
                        + ", call id = " + call.googleSessionId);
                return false;
            }
            
            // Discard INITIATE packets.
            if (org.b.b.c.v.INITIATE == gPacket.b()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
