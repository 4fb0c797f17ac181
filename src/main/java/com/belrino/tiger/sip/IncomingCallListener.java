/*
 * Receives SIP stack events, keeps only incoming INVITEs for sessions the stack knows, and answers
 * or declines each one. The constructor registers the listener with the SIP service. onSipEvent
 * posts a task for each qualifying invite to a handler. There, handleIncomingCall checks the
 * numbers, builds a CallSession, accepts or rejects it by phone and call state, and notifies
 * PhoneRouter's listeners.
 */
package com.belrino.tiger.sip;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.phone.PhoneRouter;
import com.belrino.tiger.util.PhoneNumberUtils;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.services.INgnSipService;

/**
 * Listens for incoming SIP-to-SIP calls.
 */
public class IncomingCallListener implements INgnSipService.ISipEventListener {

    /**
     * new Handler() binds to the Looper of the thread that constructs this listener, so
     * handleIncomingCall runs on that thread; a thread without a Looper makes construction throw.
     */
    private Handler handler = new Handler();
    private SipPhone engine;

    public IncomingCallListener(SipPhone sipPhone) {
        this.engine = sipPhone;
        this.engine.getEngine().getSipService().addListener(this);
    }

    /**
     * Runs on the handler thread. An invalid callee number or a call to one's own number is
     * declined with 603 before any session is built. The parties come as SIP addresses; their
     * numbers are the addresses' account names, as for incoming messages.
     */
    final void handleIncomingCall(NgnInviteEventArgs args) {
        String to = PhoneNumberUtils.getAccountNameFromSip(args.to);

        if (!PhoneNumberUtils.isValidNumber(to)) {
            engine.getEngine().getSipService().rejectCall(args.sessionId, 603, "Decline");
        } else {
            String strTo = PhoneNumberUtils.normalizeNumber(to);
            String strFrom = PhoneNumberUtils.normalizeNumber(PhoneNumberUtils.getAccountNameFromSip(args.from));

            if (strTo.equals(strFrom)) { // reject calls whose caller and callee numbers are the same
                engine.getEngine().getSipService().rejectCall(args.sessionId, 603, "Decline");
            } else {

                Logger2.info("onIncomingCall(), from = " + strFrom + ", to = " + strTo);

                // The session is built as incoming (last argument false) before the busy checks,
                // so a declined call still has a session to report.
                CallSession callSession = new CallSession(engine, strFrom, strTo, CallType.SIP_TO_SIP, false);
                callSession.setCallId(args.sessionId);
                callSession.setRemoteSdp(args.sdp);
                callSession.attachHandler(engine.getHandler());
                //判断是否在通话中状态，拒绝呼入会话
                TelephonyManager defaultTelephonyManager = (TelephonyManager) engine.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                com.belrino.tiger.api.CallSession activeSession = PhoneRouter.peekInstance().getCurrentSession();

                // The tests short-circuit in order: setAccountIfIdle is called only when the phone
                // is idle and PhoneRouter has no active session. Any true test rejects the call
                // with 603.
                if (defaultTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE
                        || (activeSession != null && activeSession.getState().isActive())
                        || !engine.setAccountIfIdle(callSession)) {

                    callSession.reject3(603, 11);
                } else {
                    callSession.accept2();
                }

                // This runs on both the accept and the reject paths, so listeners see every call
                // that passed the number checks.
                PhoneRouter.peekInstance().notifyListeners(callSession);
            }
        }
    }

    /**
     * Posts incoming-call invites to the handler.
     */
    @Override
    public void onSipEvent(String type, NgnEventArgs args) {

        //必须是ACTION_INVITE_EVENT事件，不一致忽略该事件
        if (!NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(type)) {
            Logger2.info("onSipEvent(), event type is not ACTION_INVITE_EVENT");
            return;
        }

        //没有事件参数，忽略该事件
        if (null == args) {
            Logger2.info("onSipEvent(), event args is null");
            return;
        }

        //不是invite事件参数，忽略该事件
        if (!(args instanceof NgnInviteEventArgs)) {
            Logger2.info("onSipEvent(), event args is not NgnInviteEventArgs");
            return;
        }

        NgnInviteEventArgs o = (NgnInviteEventArgs) args;

        //找不到事件对应的session，忽略该事件
        if (engine.getEngine().getSipService().getCallSession(o.sessionId) == null) {
            Logger2.info("onSipEvent(), svSesion is null");
            return;
        }

        //invite event
        Logger2.info("onSipEvent(), invite event type = " + o.eventType);
        if (NgnInviteEventTypes.INCOMING == o.eventType) {
            this.handler.post(new IncomingCallTask(this, o));
        }
    }
}
