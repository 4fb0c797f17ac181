/*
 * Runnable posted by ReplyPacketListener that passes the packet to processGooglePacket on
 * timeoutHandler; the cast throws ClassCastException for any other packet class.
 */
package com.belrino.tiger.xmpp;

class ReplyHandlingTask implements Runnable {
    final ReplyPacketListener listener;
    
    private final org.b.a.b.j packet;
    
    ReplyHandlingTask(ReplyPacketListener listener, org.b.a.b.j packet) {
        this.listener = listener;
        this.packet = packet;
    }
    
    @Override
    public void run() {
        listener.call.processGooglePacket((org.b.b.c.u) packet);
    }
}
