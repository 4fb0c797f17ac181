/*
 * Sends one packet and waits for its reply on the thread running this task. The collector comes
 * from the connection before sendPacket is called, then collector.a(15 * 1000), that is 15000,
 * gives the result and collector.a() is called. A CallException posts a hangup, but the wait still
 * happens. Any result, null included, reaches the callback through timeoutHandler.
 */
package com.belrino.tiger.xmpp;

class PacketSendTask implements Runnable {
    final CallSession call;
    
    private final org.b.a.a.c filter;
    private final org.b.a.b.j packet;
    private final PacketResultListener callback;
    
    PacketSendTask(CallSession call, org.b.a.a.c filter, org.b.a.b.j packet,
            PacketResultListener callback) {
        this.call = call;
        this.filter = filter;
        this.packet = packet;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        org.b.a.k collector = call.connection.a(filter);
        
        try {
            call.sendPacket(packet);
        } catch (CallException e) {
            e.printStackTrace();
            call.timeoutHandler.post(new HangupOnErrorTask(this));
        }
        
        final org.b.a.b.j result = collector.a(15 * 1000);
        collector.a();
        
        if (callback != null) {
            call.timeoutHandler.post(new ResultDeliveryTask(this, callback, result));
        }
    }
}
