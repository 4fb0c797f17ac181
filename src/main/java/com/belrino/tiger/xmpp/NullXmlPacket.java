/*
 * Packet subclass whose a() returns null instead of an XML body, holding a CallSession.
 */
package com.belrino.tiger.xmpp;

class NullXmlPacket extends org.b.a.b.d {
    final CallSession call;
    
    NullXmlPacket(CallSession call) {
        this.call = call;
    }
    
    @Override
    public String a() {
        return null;
    }
}
