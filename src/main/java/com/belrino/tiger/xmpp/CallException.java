/*
 * Checked exception that carries the CallSession it was raised for along with the message.
 */
package com.belrino.tiger.xmpp;

class CallException extends Exception {
    final CallSession call;
    
    public CallException(CallSession call, String msg) {
        super(msg);
        this.call = call;
    }
}
