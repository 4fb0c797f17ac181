/*
 * Handles the reply to a redirect request. A null result, or an error that is absent or is not b()
 * 302 with a() MODIFY, ends the call with cause 13. For a 302 MODIFY error, the bg extension read
 * from the error supplies the new toNumber and the initiate packet is sent again. If that
 * extension is missing, nothing further happens.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;

class RedirectResultListener implements PacketResultListener {
    final CallSession call;
    
    RedirectResultListener(CallSession call) {
        this.call = call;
    }

    @Override
    public void onResult2(org.b.a.b.j result) {
        Logger2.debug("redirectCurrentCall(), onResult(), result = " + result);
        if (result == null) {
            call.endCall(13, true);
        } else {
            org.b.a.b.z error = result.k();
            Logger2.debug("redirectCurrentCall(), onResult(), error = " + error);
            if (error != null && error.b() == 302 && error.a() == org.b.a.b.ac.MODIFY) {
                org.b.b.c.bg bindExtension = (org.b.b.c.bg) error.a(org.b.b.c.bg.a, org.b.b.c.bg.b);
                if (bindExtension != null) {
                    call.toNumber = bindExtension.d();
                    Logger2.debug("redirectCurrentCall(), onResult(), redirected to = " + call.toNumber);
                    call.sendInitiatePacket();
                }
            } else {
                call.endCall(13, true);
            }
        }
    }
}
