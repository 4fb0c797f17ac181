/*
 * Delivers one user message as an SMS. The constructor installs a MessageSendListener on the
 * MessageSender as its callback. run takes the prepared text from the sender, may append a
 * configured signature to plain text, and makes sure the send happens on the gvoice handler
 * thread. sendMessage3 makes the network call through SmsSender.sendSms2 and records the outcome
 * both on the message object and in MessageStore.
 */
package com.belrino.tiger.xmpp;

import android.text.TextUtils;

import java.util.Random;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.MessageSender;
import com.belrino.tiger.audio.MessageStats;
import com.belrino.tiger.audio.SendCallback;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.PhoneNumberUtils;

class MessageSendingRunnable implements Runnable {
    private Message2 message;
    private SendCallback callback;
    private MessageSender sender;

    public MessageSendingRunnable(SmsSender smsSender, Message2 message, MessageSender sender) {
        this.smsSender = smsSender;
        callback = new MessageSendListener(this);
        this.message = message;
        this.sender = sender;
        sender.setSendCallback(callback);
    }

    final SmsSender smsSender;

    final void sendMessage3 (String msg) {
        // With no network no request is made: the message is marked FAIL_NO_NETWORK in memory and
        // in the store, and a network failure stat is logged.
        if (PhoneNumberUtils.isNetworkAvailable(smsSender.host.getContext()) == false) {
            Logger2.debug("sendMessage(), network is not connected, failed");
            message.setState(MessageStatus.FAIL_NO_NETWORK);
            MessageStore.getInstance().updateMessageState(
                    message.getMessageId(), MessageStatus.FAIL_NO_NETWORK);
            MessageStats.logSendFailedWithType("GVoice", "NetworkFailure"
                    , message.getContent().getType());
        } else {
            if (smsSender.hasValidAccount() == false) {
                Logger2.debug("GVoiceMessageSendingRunnable::run(), gtalk account is invalid, refresh gvoice info");
                XmppRegister.getInstance().loadAccountInfo();
                // After one refresh the account is still invalid, so the message is marked FAIL;
                // unlike the other failure paths, no failure stat is logged here.
                if (smsSender.hasValidAccount() == false) {
                    Logger2.debug("GVoiceMessageSendingRunnable::run(), gtalk account is invalid, after refreshing gvoice info");
                    message.setState(MessageStatus.FAIL);
                    MessageStore.getInstance().updateMessageState(
                            message.getMessageId(), MessageStatus.FAIL);
                    return;
                }
            }
            GtalkAccount cctx = (GtalkAccount) ProvManager.peekInstance()
                    .getGtalkAccount();

            // send message
            ResultInfo result = smsSender.sendSms2(message.getTo(),
                    msg, cctx.getAlias(), cctx.getDisplayName());

            Logger2.debug("GVoiceMessageSendingRunnable::run(), result = "
                    + result.result + ", code = " + result.code);
            MessageStatus newState;
            // Code 67 counts as an invalid remote user only when the result is also
            // DESTINATION_NOT_SUPPORT. Any other non-success, including a timeout where the code
            // stays 0, becomes plain FAIL.
            if (CallResultCode.DESTINATION_NOT_SUPPORT == result.result
                    && 67 == result.code) {
                newState = MessageStatus.FAIL_REMOTE_USER_INVALID;
            } else {
                if (result.result == CallResultCode.SUCCESS) {
                    newState = MessageStatus.SUCCESS;
                } else {
                    newState = MessageStatus.FAIL;
                }
            }

            if (MessageStatus.SUCCESS != newState) {
                // The server's error code is logged as the failure reason; it is 0 when no code
                // came back.
                MessageStats.logSendFailedWithType("GVoice", String.valueOf(result.code)
                        , message.getContent().getType());
            }
            Logger2.debug("GVoiceMessageSendingRunnable::run(), sending finish, message state = " + newState);
            message.setState(newState);
            MessageStore.getInstance().updateMessageState(
                    message.getMessageId(), newState);
        }
    }

    @Override
    public void run() {
        Logger2.debug("GVoiceMessageSendingRunnable::run(), message = " + this.message);
        // getType supplies the prepared text to send here. When it is empty or null, the run only
        // logs, and the message state is not updated.
        String msg = sender.getType();
        if (TextUtils.isEmpty(msg)) {
            Logger2.debug("GVoiceMessageSendingRunnable::run(), send content is empty or null after prepare message info which means NOT prepare well, message = " + this.message);
        } else {
            if (MessageType.TEXT == this.message.getContent().getType()) {
                Random random = new Random();
                int probability = PhoneEngine.getInstance4().getConfig().getInt(ApiConstants.gvoiceMessageSignatureProbability, 5);
                // nextInt(100) yields 0 to 99, so the configured value acts as a percentage: with
                // the default 5, draws 0 to 4 append the signature, about one text in twenty.
                if (random.nextInt(100) < probability) {
                    msg += " " + PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceMessageSignatureContent);
                    MessageStats.logMessageWithAdSent("SMS", "MediaType");
                }

            }

            // sending has to run on the gvoice handler thread
            if (Thread.currentThread().getId() != smsSender.host
                    .getGvoiceHandler().getLooper().getThread().getId()) {
                smsSender.host.getGvoiceHandler().post(
                        new SendFinishedNotifier(this, msg));
            } else {
                sendMessage3(msg);
            }
        }
    }
}
