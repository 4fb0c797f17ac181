/*
 * Packet whose a() returns a fixed body, an empty query element in the google:jingleinfo
 * namespace, the same for every call.
 */
package com.belrino.tiger.xmpp;

class JingleInfoQueryPacket extends org.b.a.b.d {
    final CallSession call;
    
    JingleInfoQueryPacket(CallSession call) {
        this.call = call;
    }
    
    @Override
    public String a() {
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"google:jingleinfo\"/>");
        return builder.toString();
    }
}
