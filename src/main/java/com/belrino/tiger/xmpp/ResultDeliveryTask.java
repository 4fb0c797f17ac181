/*
 * Runnable that hands a collected result, possibly null, to its PacketResultListener;
 * PacketSendTask posts it to timeoutHandler only when a callback exists.
 */
package com.belrino.tiger.xmpp;

class ResultDeliveryTask implements Runnable {
    final PacketSendTask task;
    
    private final PacketResultListener callback;
    private final org.b.a.b.j result;
    
    ResultDeliveryTask(PacketSendTask task, PacketResultListener callback, org.b.a.b.j result) {
        this.task = task;
        this.callback = callback;
        this.result = result;
    }
    
    @Override
    public void run() {
        callback.onResult2(result);
    }
}
