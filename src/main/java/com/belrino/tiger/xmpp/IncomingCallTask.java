/*
 * Carries one incoming packet onto the receiver's handler thread, where run passes it to
 * handleIncomingCall, which ignores a null packet.
 */
package com.belrino.tiger.xmpp;

class IncomingCallTask implements Runnable {
    final IncomingCallListener receiver;
    
    private final org.b.b.c.u packet;

    IncomingCallTask(IncomingCallListener receiver, org.b.b.c.u packet) {
        this.receiver = receiver;
        this.packet = packet;
    }
    
    @Override
    public void run() {
        receiver.receiver.handleIncomingCall(packet);
    }
}
