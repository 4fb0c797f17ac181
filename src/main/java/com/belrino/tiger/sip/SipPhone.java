/*
 * Provides the SIP-backed phone. The constructor creates the login, message sending, incoming call
 * and message receiving helpers, each bound to this phone, plus a HandlerThread whose Handler runs
 * SIP work on one thread. Messages and login go to the SipMessageSender, and presence listeners
 * and status changes go to the SipLoginManager. Presence itself is read from the SIP service's
 * registration state. dial2 refuses a new call while the current session is active.
 */
package com.belrino.tiger.sip;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.phone.PhoneBase;
import com.belrino.tiger.phone.PhoneRouter;

import org.fenvavia.ngn.sip.NgnSipSession;

/**
 * 这个需要实现登录和消息接收和发送
 */
public class SipPhone extends PhoneBase {

    private SipLoginManager listeners;
    private SipMessageSender sessionManager;
    private IncomingCallListener callRegistry;
    private SipMessageReceiver incomingHandler;
    private Handler workHandler;//do all sip component work in the same thread.
    /**
     * Must be started before getLooper is called, because an unstarted HandlerThread yields a null
     * looper.
     */
    private HandlerThread workThread = new HandlerThread("work thread for sip");

    /**
     * The helpers are created last, so phoneType and workHandler are already set when each helper
     * receives this phone.
     */
    public SipPhone(Context context) {
        super(context);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        phoneType = PhoneType.SIP_PHONE;
        listeners = new SipLoginManager(this);
        sessionManager = new SipMessageSender(this);
        callRegistry = new IncomingCallListener(this);
        incomingHandler = new SipMessageReceiver(this);
    }

    @Override
    public com.belrino.tiger.api.CallSession dial2(String from, String to, CallType callType) {
        synchronized (PhoneBase.class) {
            Logger2.info("dial(), from = " + from + ", to = " + to + ", route type = " + callType);
            //if there is CallSession. can't send sip
            if (this.currentAccount != null && this.currentAccount.getState().isActive()) {
                return null;
            }
            this.currentAccount = new CallSession(this, from, to, callType, true);
            this.currentAccount.attachHandler(handler);
            PhoneRouter.peekInstance().notifyListeners(currentAccount);
            currentAccount.accept2();
        }
        return currentAccount;
    }

    @Override
    public ConversationInfo routeMessage(ConversationInfo message) {
        message.setState(MessageStatus.SENDING);
        MessageStore.getInstance().updateMessageState(message.getMessageId(), MessageStatus.SENDING);
        sessionManager.sendMessage((Message2) message);
        return message;
    }

    @Override
    public void disconnect() {
        sessionManager.triggerReceiptSending();
    }

    @Override
    public boolean login(String phoneNumber, String password, com.belrino.tiger.api.Message2 message, CallType callType) {
        Message2 sipMessage = new Message2(PhoneType.SIP_PHONE, callType, phoneNumber, password, message, true, MessageStatus.SENDING);
        return sessionManager.sendMessage(sipMessage);
    }

    @Override
    public void addListener(PresenceListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void setPresence(PresenceStatus status) {
        listeners.onStatusChanged(status);
    }

    @Override
    public void removeListener(PresenceListener listener) {
        listeners.removeListener(listener);
    }

    @Override
    public PresenceStatus getPresence() {
        PresenceStatus onlineStatus;
        NgnSipSession.ConnectionState connectionState = engine.getSipService().getRegistrationState();
        Logger2.info("getOnlineStatus:" + connectionState);
        switch (connectionState) {
            case CONNECTING:
                onlineStatus = PresenceStatus.CONNECTING;
                break;
            case CONNECTED:
                onlineStatus = PresenceStatus.ONLINE;
                break;
            case TERMINATED:
            case TERMINATING:
            default:
                onlineStatus = PresenceStatus.OFFLINE;
                break;
        }
        return onlineStatus;
    }

    public SipLoginManager getListeners() {
        return this.listeners;
    }

    public SipMessageSender getSessionManager() {
        return this.sessionManager;
    }

    /**
     * Handler of the SIP work thread; tasks posted to it run one after another on that thread.
     */
    public Handler getWorkHandler() {
        return this.workHandler;
    }
}
