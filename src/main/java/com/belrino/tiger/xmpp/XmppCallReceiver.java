/*
 * Listens for incoming call initiations and turns each into a CallSession. The constructor adds
 * IncomingCallListener to the current connection if already connected, and through
 * ConnectionCreatedListener to every connection created later. Accepted packets reach
 * handleIncomingCall on the handler's thread, which builds the call from the packet. The call is
 * rejected with cause 11 when the phone is busy, another session is active or the account cannot
 * be taken, and accepted otherwise. Listeners are notified in both cases.
 */
package com.belrino.tiger.xmpp;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.phone.PhoneRouter;

import org.b.a.c_2;

public class XmppCallReceiver {
    XmppManager config;
    Handler handler;

    org.b.a.m packetListener;

    public XmppCallReceiver(XmppManager config) {
        // new Handler() binds to the constructing thread's Looper, so the receiver must be built
        // on a thread with a Looper, and incoming calls are handled there.
        handler = new Handler();
        packetListener = new IncomingCallListener(this);
        
        this.config = config;
        c_2.a(new ConnectionCreatedListener(this));
        
        if (XmppRegister.getInstance().isConnected()) {
            final org.b.a.a.a_2 filter = new org.b.a.a.a_2(
                        new org.b.a.a.b(org.b.a.b.e.b),
                        new InitiateCallFilter(this));
            XmppRegister.getInstance().getConnection().a(packetListener, filter);
        }
    }

    final void handleIncomingCall(org.b.b.c.u packet) {
        if (packet == null) {
            return;
        }

        CallType xmppRouteType = null;
        if (packet.j().indexOf("@voice.google.com") > 0) {
            xmppRouteType = CallType.XMPP_TO_NUMBER;
        } else {
            xmppRouteType = CallType.XMPP_TO_XMPP;
        }
        
        Logger2.info("onIncomingCall(), packet = " + packet + ", from = " + packet.j()
                        + ", route type = " + xmppRouteType);
        
        // A packet dropped here gets no reject, although IncomingCallListener has already sent its
        // ResponsePacket.
        if (!config.getRegister().isConnected()) {
            Logger2.info("onIncomingCall(), xmpp connection is not connected, ignore");
            return;
        }
        
        CallSession call = new CallSession(config, config.getRegister().getConnection(),
                packet.j(), config.getRegister().getConnection().d(), 
                xmppRouteType, false);
        
        call.setGoogleSessionId(packet.d());
        // The jingle extension is assumed present; if c() returns null the next line throws
        // NullPointerException.
        final org.b.b.c.y jingle = (org.b.b.c.y) packet.c(org.b.b.c.y.b, org.b.b.c.y.a);
        call.setMediaVersion(jingle.e());
        call.setNegotiatedPayloads(jingle.d());
        call.setMuted(config.isMuted());
        Logger2.info("processPacket(), after create incoming call and set parameters");
        
        TelephonyManager telephonyManager = (TelephonyManager) config.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        com.belrino.tiger.api.CallSession ongoingCall = PhoneRouter.peekInstance().getCurrentSession();
        Logger2.info("processPacket(), currentCall = " + ongoingCall);
        
        // The conditions short-circuit, so setAccountIfIdle runs, with any effect it has, only
        // when the phone is idle and no other session is active.
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE 
                || (ongoingCall != null && ongoingCall.getState().isActive())
                || !config.setAccountIfIdle(call)) {
            call.rejectWithCause(11);
        } else {
            call.accept2();
        }

        PhoneRouter.peekInstance().notifyListeners(call);
    }
}
