/*
 * Provides the XMPP phone. It starts three worker threads, creates the shared XmppRegister and the
 * call, chat and SMS helpers, and passes calls, messages and presence requests on to them.
 * Presence requests go through the register. Outgoing messages go to the chat sender when the
 * target contains "@" and to the SMS sender otherwise. Other classes reach the threads through the
 * handler getters and post login, refresh and SMS work onto them.
 */
package com.belrino.tiger.xmpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.Message2;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.phone.PhoneBase;
import com.belrino.tiger.phone.PhoneRouter;
import com.belrino.tiger.util.PhoneNumberUtils;

public class XmppManager extends PhoneBase {

    /**
     * XmppRegister posts login, retry, close, reconnect and status-change tasks here, so those
     * steps run one at a time.
     */
    private HandlerThread gtalkThread;
    private Handler gtalkHandler;

    /**
     * Its handler is an XmppHandler. XmppRegister.doLogin also posts the gvoice login here, apart
     * from the gtalk login.
     */
    private HandlerThread gvoiceThread;
    private Handler gvoiceHandler;

    /**
     * Runs the refresh task posted by XmppRegister.scheduleRefresh.
     */
    private HandlerThread gvoiceThread2;
    private Handler gvoiceHandler2;

    XmppRegister register;
    private XmppCallReceiver connectionManager;
    private XmppMessageSender chatSender;
    private MessageReceiver statusController;

    SmsSender packetSender;
    private SmsReceiver friendStatusManager;


    @SuppressLint("HandlerLeak")
    public XmppManager(Context context) {
        super(context);
        phoneType = PhoneType.XMPP_PHONE;

        // The threads must exist before XmppRegister.getOrCreate: the register's constructor calls
        // loginContinuously, which may post to getGtalkHandler() at once.
        gtalkThread = new HandlerThread("gtalk work thread for xmpp");
        gtalkThread.start();
        gtalkHandler = new Handler(gtalkThread.getLooper());

        gvoiceThread = new HandlerThread("gvoice work thread for xmpp");
        gvoiceThread.start();
        gvoiceHandler = new XmppHandler(this, gvoiceThread.getLooper());

        gvoiceThread2 = new HandlerThread("gvoice work thread 2 for xmpp");
        gvoiceThread2.start();
        gvoiceHandler2 = new Handler(gvoiceThread2.getLooper());

        // getOrCreate keeps one register per process, so a second XmppManager would get the
        // register already bound to the first manager.
        register = XmppRegister.getOrCreate(this);
        connectionManager = new XmppCallReceiver(this);
        chatSender = new XmppMessageSender(this);
        statusController = new MessageReceiver(this);

        // XmppHandler and routeMessage reach SmsSender through this field.
        packetSender = SmsSender.initInstance(this);
        friendStatusManager = new SmsReceiver(this);

        XmppManager2.initialize(this);

        XmppRosterHelper.getInstance(context);
    }

    @Override
    public CallSession dial2(String phoneNumber, String toUsername, CallType callType) {
        CallSession session = null;

        // Allows one call at a time: if a session exists and its state is active, nothing is
        // dialled and null is returned.
        if (currentAccount == null || !currentAccount.getState().isActive()) {
            String calleeAddress = toUsername;
            // modify toUsername for google voice call
            if (CallType.XMPP_TO_NUMBER == callType) {
                String normalizedNumber = PhoneNumberUtils.normalizeNumber(toUsername);
                calleeAddress = normalizedNumber + "@voice.google.com";
            }

            currentAccount = new com.belrino.tiger.xmpp.CallSession(this, register.getConnection(), phoneNumber, calleeAddress, callType, true);
            currentAccount.attachHandler(handler);

            // Listeners get the new session before accept2 runs on it.
            PhoneRouter.peekInstance().notifyListeners(currentAccount);
            currentAccount.accept2();
            session = currentAccount;
        }
        return session;
    }

    @Override
    public ConversationInfo routeMessage(ConversationInfo msg) {
        // Both branches cast msg, so it must be a com.belrino.tiger.audio.Message2. The SENDING
        // state is stored before either sender runs.
        msg.setState(MessageStatus.SENDING);
        // save sending message to db
        MessageStore.getInstance().updateMessageState(msg.getMessageId(), MessageStatus.SENDING);
        if (msg.getTo().contains("@")) {
            chatSender.sendMessage4((com.belrino.tiger.audio.Message2) msg);
        } else {
            // 短信发送
            packetSender.sendSmsAsync2((com.belrino.tiger.audio.Message2) msg);
        }
        return msg;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void addListener(PresenceListener listener) {
        register.addStatusObserver(listener);
    }

    @Override
    public void setPresence(PresenceStatus status) {
        register.changeOnlineStatus(status);
    }

    @Override
    public boolean login(String address, String pass, Message2 msg, CallType callType) {
        com.belrino.tiger.audio.Message2 message = new com.belrino.tiger.audio.Message2(PhoneType.XMPP_PHONE, callType, address, pass, msg, true, MessageStatus.SENDING);
        // The sender is chosen by whether the second argument contains "@": chat sender if so, SMS
        // sender otherwise. The boolean comes from whichever sender ran.
        return pass.contains("@") ? chatSender.sendMessage4(message) : packetSender.sendSmsAsync2(message);
    }

    @Override
    public PresenceStatus getPresence() {
        return register.getCurrentStatus();
    }

    @Override
    public void removeListener(PresenceListener listener) {
        register.removeStatusObserver(listener);
    }

    /**
     * Whether the current XMPP call is muted; a new incoming call starts in the same state.
     */
    public boolean isMuted() {
        // instanceof is false for null or any other session type, so those cases return false.
        return currentAccount instanceof com.belrino.tiger.xmpp.CallSession
                && ((com.belrino.tiger.xmpp.CallSession) currentAccount).muted;
    }

    public XmppRegister getRegister() {
        return register;
    }

    public Handler getGtalkHandler() {
        return gtalkHandler;
    }

    public Handler getGvoiceHandler() {
        return gvoiceHandler;
    }

    public Handler getGvoiceHandler2() {
        return gvoiceHandler2;
    }
}
