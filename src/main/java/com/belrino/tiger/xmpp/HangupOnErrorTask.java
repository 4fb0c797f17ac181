/*
 * Posted when sending a packet throws CallException; ends the task's call with cause 13, passing
 * true.
 */
package com.belrino.tiger.xmpp;

class HangupOnErrorTask implements Runnable {
    final PacketSendTask task;
    
    HangupOnErrorTask(PacketSendTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.call.endCall(13, true);
    }
}
