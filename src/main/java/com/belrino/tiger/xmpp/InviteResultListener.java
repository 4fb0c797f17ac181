/*
 * Treats the reply as jingle info: a non-null reply whose e() is not org.b.a.b.e.d goes to
 * onJingleInfoQueryCompleted, and any other reply ends the call with cause 13.
 */
package com.belrino.tiger.xmpp;

class InviteResultListener implements PacketResultListener {
    final CallSession call;
    
    InviteResultListener(CallSession call) {
        this.call = call;
    }

    @Override
    public void onResult2(org.b.a.b.j result) {
        // A non-null reply of another class throws ClassCastException here.
        org.b.b.c.t jingleInfo = (org.b.b.c.t) result;
        if (jingleInfo != null && org.b.a.b.e.d != jingleInfo.e()) {
            call.onJingleInfoQueryCompleted(jingleInfo);
        } else {
            call.endCall(13, true);
        }
    }
}
