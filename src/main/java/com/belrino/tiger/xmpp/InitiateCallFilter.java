/*
 * Packet filter that accepts only org.b.b.c.u packets whose b() is INITIATE, the opposite of
 * CallEventFilter's check; any other class or action value gives false.
 */
package com.belrino.tiger.xmpp;

class InitiateCallFilter implements org.b.a.a.c {
    final XmppCallReceiver receiver;
    
    InitiateCallFilter(XmppCallReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public boolean a(org.b.a.b.j packet) {
        if (packet instanceof org.b.b.c.u) {
            org.b.b.c.u inPacket = (org.b.b.c.u) packet;
            if (org.b.b.c.v.INITIATE == inPacket.b()) {
                return true;
            }
        }
        
        return false;
    }
}
