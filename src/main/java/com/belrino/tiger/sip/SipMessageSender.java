/*
 * Tracks outgoing SIP message state for the phone. It picks a per-type sender for each chat
 * message and keeps maps from SIP-side ids to local message ids and to batches of receipt uuids.
 * It also runs a one-shot timer that forces a login unless cancelConnectionCheck runs first.
 * Classes in the same package use its package-private fields directly; ReceiptSendingRunnable
 * fills sentReceiptIds, which getSentReceiptIds and removeSentReceiptIds read back. When
 * setRegistered runs, queued messages are resent or dropped, and any leftover sending messages are
 * logged as failed.
 */
package com.belrino.tiger.sip;

import com.tormerio.log.Logger;
import com.belrino.tiger.api.CallType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnSipSession;

public class SipMessageSender {
    /**
     * Maps a SIP session id to a local message id; getMessageId returns -1 for an unknown session.
     */
    ConcurrentHashMap sessionMessageIds;
    /**
     * Maps the id returned by sendTextMessage to the list of receipt uuids sent in that message.
     */
    ConcurrentHashMap sentReceiptIds;
    INgnSipService sipService;
    com.belrino.tiger.dao.MessageStore messageManager;
    SipPhone appContext;
    /**
     * Messages waiting for registration. Because the list is copy-on-write, setRegistered can
     * remove entries while iterating a snapshot without a ConcurrentModificationException.
     */
    CopyOnWriteArrayList pendingMessages;
    /**
     * Delay before the connection check fires: 50 seconds.
     */
    private static long checkDelayMs = 50000L;
    private Timer checkTimer;
    /**
     * Guards replacing and cancelling checkTimer, so a schedule and a cancel cannot interleave.
     */
    private final Object checkLock = new Object();

    /**
     * A single runnable is reused for every receipt post.
     */
    private Runnable receiptSender = new ReceiptSendingRunnable(this);

    public SipMessageSender(SipPhone appContext) {
        this.appContext = appContext;
        messageManager = com.belrino.tiger.dao.MessageStore.getInstance();
        sipService = appContext.getEngine().getSipService();
        sessionMessageIds = new ConcurrentHashMap();
        sentReceiptIds = new ConcurrentHashMap();
        pendingMessages = new CopyOnWriteArrayList();
        checkTimer = new Timer();
    }

    final void updateSendResult(com.belrino.tiger.audio.Message2 msg, com.belrino.tiger.api.MessageStatus state) {
        Logger.log("updateSendResult(), msg = " + msg + ", msg state = " + state);
        msg.setState(state);
        com.belrino.tiger.dao.MessageStore.getInstance().updateMessageState(msg.getMessageId(), state);
    }

    // Restarts the timer that reports a stale connection unless a send result cancels it first
    final void scheduleConnectionCheck() {
        synchronized (checkLock) {
            // A cancelled java.util.Timer cannot schedule again, so each call builds a new one.
            // Cancelling the old timer first leaves at most one check pending.
            ConnectionCheckTask task = new ConnectionCheckTask(this);
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer.purge();
            }
            checkTimer = new Timer();
            checkTimer.schedule(task, checkDelayMs);
        }
    }

    public long getMessageId(long sipSessionId) {
        Long messageId = (Long) sessionMessageIds.get(sipSessionId);
        return messageId == null ? -1 : messageId.longValue();
    }

    public void triggerReceiptSending() {
        // ReceiptSendingRunnable checks registration again when it runs, since the state can
        // change before the handler reaches it.
        if (sipService.getRegistrationState() == NgnSipSession.ConnectionState.CONNECTED) {
            appContext.getWorkHandler().post(receiptSender);
        }
    }

    public void setRegistered(boolean shouldRetry) {
        Map<Long, com.belrino.tiger.api.MessageType> typeMap = messageManager.getSendingMessageTypes();
        // With a null type map nothing happens, and pending messages stay queued.
        if (typeMap != null) {
            for (Iterator<com.belrino.tiger.audio.Message2> iterator = pendingMessages.iterator(); iterator.hasNext(); ) {
                com.belrino.tiger.audio.Message2 msg = iterator.next();
                // Each pending message is removed whether or not it is retried; with shouldRetry
                // false, every queued message is dropped.
                pendingMessages.remove(msg);
                if (shouldRetry) {
                    sendMessage(msg);

                    long msgId = msg.getMessageId();
                    // Example: types {1: TEXT, 2: IMAGE} with pending message 1 and shouldRetry
                    // true: message 1 is resent and only id 2 is logged as SipNotConnected. The id
                    // is removed whether or not sendMessage returned true.
                    if (typeMap.containsKey(msgId)) {
                        typeMap.remove(msgId);
                    }
                }
            }

            for (Map.Entry<Long, com.belrino.tiger.api.MessageType> e : typeMap.entrySet()) {
                com.belrino.tiger.api.ConversationInfo msg = messageManager.getMessage(e.getKey());
                // The provider label is "SIP" for SIP_TO_SIP messages and "Mo+SMS" for any other
                // protocol.
                String providerName = CallType.SIP_TO_SIP == msg.getProtocol() ? "SIP" : "Mo+SMS";
                com.belrino.tiger.audio.MessageStats.logSendFailedWithType(providerName, "SipNotConnected", e.getValue());
            }
        }
    }

    public boolean sendMessage(com.belrino.tiger.audio.Message2 msg) {
        boolean messageSent = false;
        com.belrino.tiger.audio.MessageSender sender = null;
        // A type without a case leaves sender null, so the method returns false.
        switch (msg.getContent().getType()) {
            case TEXT:
                sender = new com.belrino.tiger.audio.TextSender(appContext.getContext(), msg, appContext.getWorkHandler());
                break;
            case AUDIO:
                sender = new com.belrino.tiger.audio.AudioMessage2(appContext.getContext(), msg, appContext.getWorkHandler());
                break;
            case IMAGE:
                sender = new com.belrino.tiger.audio.ImageMessageSender(appContext.getContext(), msg, appContext.getWorkHandler());
                break;
            case STICKER:
                sender = new com.belrino.tiger.audio.StickerSender(appContext.getContext(), msg, appContext.getWorkHandler());
                break;
        }

        if (sender != null) {
            // Follow-up work is posted only when send() reports success; MessageSendingRunnable
            // gets both the message and its sender.
            if (sender.send()) {
                appContext.getWorkHandler().post(new MessageSendingRunnable(this, msg, sender));
                messageSent = true;
            }
        }
        return messageSent;
    }

    public ArrayList getSentReceiptIds(long sipSessionId) {
        // Returns null when no receipt batch was recorded for that id.
        return (ArrayList<String>) sentReceiptIds.get(sipSessionId);
    }

    public void cancelConnectionCheck() {
        synchronized (checkLock) {
            Logger.log("<cancel> [CheckFalseConnectStatus]");
            // Timer.cancel may be called more than once; the next scheduleConnectionCheck creates
            // a fresh timer.
            checkTimer.cancel();
            checkTimer.purge();
        }
    }

    public ArrayList removeSentReceiptIds(long sessionId) {
        // Returns the removed uuid list, or null if there was none.
        return (ArrayList<String>) sentReceiptIds.remove(sessionId);
    }
}
