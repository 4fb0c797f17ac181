/*
 * For each packet, sends the reply from buildMessage right away and ends the call with cause 13 if
 * sending fails. It then still posts the packet to processGooglePacket.
 */
package com.belrino.tiger.xmpp;

class ReplyPacketListener implements org.b.a.m {
    final CallSession call;
    
    ReplyPacketListener(CallSession call) {
        this.call = call;
    }
    
    @Override
    public void a(org.b.a.b.j packet) {
        try {
            call.sendPacket(call.buildMessage(packet));
        } catch (CallException e) {
            e.printStackTrace();
            call.endCall(13, true);
        }
        call.timeoutHandler.post(new ReplyHandlingTask(this, packet));
    }
}
