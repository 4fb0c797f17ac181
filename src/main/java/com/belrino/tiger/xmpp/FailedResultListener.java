/*
 * Result callback that ends the call with cause 34 when the reply is null and ignores any non-null
 * reply.
 */
package com.belrino.tiger.xmpp;

class FailedResultListener implements PacketResultListener{
    final CallSession call;
    
    FailedResultListener(CallSession call) {
        this.call = call;
    }

    @Override
    public void onResult2(org.b.a.b.j result) {
        if (result == null) {
            call.endCall(34, true);
        }
    }

}
