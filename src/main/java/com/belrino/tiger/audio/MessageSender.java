/*
 * Base class for message senders. send() only persists the message: a message with a negative
 * store id gets a random UUID and is inserted into MessageStore. Subclasses supply the type and
 * the send text, and may override the null preview text. updateSendResult2 sets the new status on
 * the message and in the store when the id is positive; otherwise it calls saveMessage2 instead.
 */
package com.belrino.tiger.audio;

import android.content.Context;
import android.os.Handler;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.dao.MessageStore;

import java.util.UUID;

public abstract class MessageSender {
    protected Context context;
    protected Message2 message;
    protected Handler handler;
    protected SendCallback listener;

    public MessageSender(Context context, Message2 message, Handler handler) {
        this.context = context;
        this.message = message;
        this.handler = handler;
    }

    public boolean send() {
        return saveMessage2();
    }

    protected boolean saveMessage2() {
        if (message.getMessageId() < 0) {
            String uuid = UUID.randomUUID().toString();
            message.setUuid(uuid);
            MessageStore.getInstance().insertMessage(message);
        }

        // Checks the id again after the insert; if it is still negative, the save reports false.
        if (message.getMessageId() < 0) {
            Logger2.debug("saveMessage(), message id in db is invalid");
            return false;
        }

        return true;
    }

    public abstract String getType();

    public String getPreviewText() {
        return null;
    }

    public abstract String getSendText();

    public void setSendCallback(SendCallback listener) {
        this.listener = listener;
    }

    protected void updateSendResult2(Message2 message, MessageStatus status) {
        Logger2.debug("updateSendResult(), msg = " + message + ", msg state = " + status);

        if(message.getMessageId() > 0) {
            message.setState(status);
            MessageStore.getInstance().updateMessageState(message.getMessageId(), status);
        } else {
            saveMessage2();
        }
    }
}
