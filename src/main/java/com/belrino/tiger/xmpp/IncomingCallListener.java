/*
 * Handles a packet that passed the INITIATE filter. It sends a ResponsePacket at once, with g from
 * packet.h(), i from the connection's d() and h from packet.j(). It then posts the packet to the
 * receiver's handler, where handleIncomingCall builds the call.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;

class IncomingCallListener implements org.b.a.m {
    final XmppCallReceiver receiver;
    
    IncomingCallListener(XmppCallReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public void a(org.b.a.b.j inPacket) {
        Logger2.info("processPacket(), packet = " + inPacket);
        // The cast relies on the filter letting only org.b.b.c.u packets through.
        org.b.b.c.u packet = (org.b.b.c.u) inPacket;
        org.b.a.b.d packetToSend = new ResponsePacket(this);
        packetToSend.a(org.b.a.b.e.c);
        packetToSend.g(packet.h());
        packetToSend.i(receiver.config.getRegister().getConnection().d());
        packetToSend.h(packet.j());
        receiver.config.getRegister().getConnection().a(packetToSend);
        receiver.handler.post(new IncomingCallTask(this, packet));
    }
}
