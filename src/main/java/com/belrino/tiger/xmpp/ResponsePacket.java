/*
 * Packet subclass with a null a() body; IncomingCallListener fills in its fields and sends it as
 * the reply.
 */
package com.belrino.tiger.xmpp;

class ResponsePacket extends org.b.a.b.d {
    final IncomingCallListener listener;
    
    ResponsePacket(IncomingCallListener listener) {
        this.listener = listener;
    }
    
    @Override
    public String a() {
        return null;
    }
}
