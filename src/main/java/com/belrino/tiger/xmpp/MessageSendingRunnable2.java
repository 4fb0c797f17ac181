/*
 * Delivers one prepared Message2 over the register's connection and records the outcome in
 * MessageStore. run() takes the content from the MessageSender and passes it to deliverContent,
 * which the MessageSendingCallback set in the constructor also calls. Without a network the
 * message becomes FAIL_NO_NETWORK. With a network but no connection, the first attempt sets
 * presence and reposts this task after 5 seconds, and a second disconnected attempt marks the
 * message FAIL.
 */
package com.belrino.tiger.xmpp;

import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.MessageSender;
import com.belrino.tiger.audio.MessageStats;
import com.belrino.tiger.audio.SendCallback;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.util.PhoneNumberUtils;

/**
 * task of sending message.
 */
class MessageSendingRunnable2
    implements Runnable
{
    final XmppMessageSender sender;
    private SendCallback callback;
    private Message2 message;
    private MessageSender sendTask;
    /**
     * Set on the first disconnected attempt so that the reposted run ends with FAIL instead of
     * setting presence and reposting again every 5 seconds.
     */
    private boolean offlineNotified;

    public MessageSendingRunnable2(XmppMessageSender sender, Message2 message, MessageSender sendTask)
    {
        super();
        this.sender = sender;
        this.callback = new MessageSendingCallback(this);
        this.message = message;
        this.sendTask = sendTask;
        // The callback leads back into deliverContent, so content the sender reports through
        // onSent is handled exactly like content read in run().
        this.sendTask.setSendCallback(callback);
    }

    final void deliverContent(String content)
    {
        Logger2.log("sendMessage(), content = " + content + ", is gtalk connected = " + sender.context.getRegister().isConnected());
        if (!PhoneNumberUtils.isNetworkAvailable(sender.context.getContext()))
        {
            Logger2.log("sendMessage(), network is not connected, failed");
            message.setState(MessageStatus.FAIL_NO_NETWORK);
            MessageStore.getInstance().updateMessageState(message.getMessageId(), MessageStatus.FAIL_NO_NETWORK);
            MessageStats.logSendFailedWithType("Gtalk", "NetworkFailure", message.getContent().getType());
        }
        else
        {
            if (sender.context.getRegister().isConnected())
            {
                org.b.a.b.f msg = new org.b.a.b.f();
                msg.a(org.b.a.b.i.chat);

                msg.c(content);
                msg.h(message.getTo());
                msg.i(sender.context.getRegister().getConnection().d());
                sender.context.getRegister().getConnection().a(msg);
                // The state becomes SUCCESS as soon as the connection's a(msg) call returns.
                sender.messageStore.updateMessageState(message.getMessageId(), MessageStatus.SUCCESS);
            }
            else if (offlineNotified)
            {
                // Reached only on the retry, when the connection is still down after the presence
                // change.
                sender.messageStore.updateMessageState(message.getMessageId(), MessageStatus.FAIL);
            }
            else
            {
                /**
                 * current status is not available.
                 */
                PresenceStatus savedStatus = XmppRegister.getInstance().getSavedStatus();
                // A saved status is reused only when it is BUSY; null or any other value becomes
                // ONLINE, so for example a saved OFFLINE is sent as ONLINE.
                savedStatus = savedStatus != null && PresenceStatus.BUSY == savedStatus ? PresenceStatus.BUSY : PresenceStatus.ONLINE;
                sender.context.setPresence(savedStatus);
                offlineNotified = true;
                // Reposting this runnable repeats run(), which reads the sender's content again
                // and calls deliverContent after 5000 ms with offlineNotified now true.
                sender.context.getGtalkHandler().postDelayed(this, 5000);
                // The failure is counted in stats on this first attempt, even though the retry may
                // still deliver the message.
                MessageStats.logSendFailedWithType("Gtalk", "SelfOffline", message.getContent().getType());
            }
        }
    }

    public void run()
    {
        Logger2.log("GTalkMessageSendingRunnable::run(), message = " + message);
        String content = sendTask.getType();
        // Empty or null content ends the task without changing the message's state in
        // MessageStore.
        if (TextUtils.isEmpty(content))
        {
            Logger2.log("GTalkMessageSendingRunnable::run(), "
                              + "send content is empty or null after prepare message info"
                              + " which means NOT prepare well, message = " + message);
        }
        else
        {
            deliverContent(content);
        }
    }
}
