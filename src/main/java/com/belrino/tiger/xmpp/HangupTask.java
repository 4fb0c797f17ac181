/*
 * Runnable that ends the call with cause 13, passing false as endCall's second argument.
 */
package com.belrino.tiger.xmpp;

class HangupTask implements Runnable {
    final CallSession call;
    
    HangupTask(CallSession call) {
        this.call = call;
    }
    
    @Override
    public void run() {
        call.endCall(13, false);
    }
}
