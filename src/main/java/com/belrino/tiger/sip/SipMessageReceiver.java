/*
 * Listens to the SIP service for messaging events and turns them into message store updates.
 * onSipEvent filters messaging events and posts them in a SipEventTask to the phone's work
 * handler; handleEvent dispatches a messaging event by its type. Incoming messages are decoded
 * from plain text or JSON into typed message objects, while JSON receipts mark earlier sent
 * messages as read. Send results are matched, through the session manager's id lookups, either to
 * a chat message or to a batch of receipt ids. Failure phrases are mapped to specific failure
 * statuses, and a result for a chat message also cancels the pending connection check.
 */
package com.belrino.tiger.sip;

import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.log.Logger;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.audio.AudioMessage;
import com.belrino.tiger.audio.AudioMessage2;
import com.belrino.tiger.audio.ImageContent;
import com.belrino.tiger.audio.ImageMessageSender;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.MessageStats;
import com.belrino.tiger.audio.StickerMessage;
import com.belrino.tiger.audio.TextMessage;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnMessagingEventArgs;
import org.fenvavia.ngn.services.INgnSipService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SipMessageReceiver implements INgnSipService.ISipEventListener {

    /**
     * Phone that supplies the SIP engine, the work handler, the session manager and the listeners
     * used below.
     */
    private SipPhone appContext;

    public SipMessageReceiver(SipPhone phone) {
        appContext = phone;
        NgnEngine engine = phone.getEngine();
        // The receiver adds itself to the engine's SIP service, so constructing it is enough to
        // start receiving events.
        engine.getSipService().addListener(this);
    }

    /**
     * Returns the top-level type string, or null when the text is not a JSON object or has no type
     * key. Callers drop the message when the result is empty.
     */
    private String parseType(String jsonString) {
        String type = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            type = jsonObject.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("getType(), JSONException happens when get type");
        }
        return type;
    }

    /**
     * Decodes the raw payload with ByteArrayOutputStream.toString(), which uses the platform
     * default charset; on IOException the result stays null.
     */
    private String getJsonContent(byte[] content) {
        Logger.log("getJsonContent()");
        String result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(content, 0, content.length);
            result = out.toString();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("getJsonContent(), IOException happens when get json string from sip pay load");
        }
        return result;
    }

    /**
     * OUTGOING is only logged, and any event type not listed is ignored.
     * MESSAGING_EVENT_TERMINATED cancels the connection check without touching any message state.
     */
    final void handleEvent(String action, NgnEventArgs ea) {
        NgnMessagingEventArgs msgEventArgs = (NgnMessagingEventArgs) ea;
        Logger.log("onReceive(), eventType = " + msgEventArgs.eventType);
        switch (msgEventArgs.eventType) {
            case INCOMING:
                handleIncomingMessage(msgEventArgs);
                break;
            case OUTGOING:
                Logger.log("[onMessagingEvent OUTGOING]");
                break;
            case SUCCESS:
                handleSentSuccess(msgEventArgs);
                break;
            case FAILURE:
                handleSentFailure(msgEventArgs);
                break;
            case MESSAGING_EVENT_TERMINATED:
                appContext.getSessionManager().cancelConnectionCheck();
                break;
        }
    }

    /**
     * A positive message id for the SIP session means it carried a chat message, which is marked
     * SUCCESS. Otherwise the session is looked up as a receipt batch and, if one is found, those
     * receipt ids are marked as sent.
     */
    private void handleSentSuccess(NgnMessagingEventArgs msgEventArgs) {
        Logger.log("onSentSuccessMessageReceived(), args = " + msgEventArgs);
        long sessionId = msgEventArgs.sessionId;
        long messageId = appContext.getSessionManager().getMessageId(sessionId);
        Logger.log("onSentSuccessMessageReceived(), session id = " + sessionId + ", message id = " + messageId);
        if (messageId > 0) {
            // A confirmed chat send cancels the pending connection check, which would otherwise
            // force a login when it fires.
            appContext.getSessionManager().cancelConnectionCheck();
            MessageStore.getInstance().updateMessageState(messageId, MessageStatus.SUCCESS);
        } else {
            ArrayList<String> sentReceiptIds = appContext.getSessionManager().getSentReceiptIds(sessionId);
            if (sentReceiptIds != null) {
                MessageStore.getInstance().markReceiptsSent(sentReceiptIds);
            }
        }
    }

    /**
     * A failed chat message gets a status chosen from the server's reason phrase and is logged to
     * stats. A failed receipt batch just has its id list removed, so nothing is marked sent for
     * it.
     */
    private void handleSentFailure(NgnMessagingEventArgs msgEventArgs) {
        Logger.log("onSentFailedMessageReceived(), args phrase = " + msgEventArgs.phrase);
        long sessionId = msgEventArgs.sessionId;
        Logger.log("onSentFailedMessageReceived(), session id = " + sessionId);
        long messageId = appContext.getSessionManager().getMessageId(sessionId);
        Logger.log("onSentFailedMessageReceived(), message id = " + messageId);
        if (messageId > 0) {
            appContext.getSessionManager().cancelConnectionCheck();
            // FAIL is the default; it is kept when the phrase matches none of the known reasons.
            MessageStatus msgStatus = MessageStatus.FAIL;

            // Recipients with these prefixes are reached over SMS
            String typeOrProvider = msgEventArgs.to.trim().startsWith("98700") || msgEventArgs.to.trim().startsWith("98800") ? "Mo+SMS" : "SIP";

            // With no phrase, the stats entry uses the prefix-based provider label and
            // MessageType.UNKNOWN, and the message is stored as plain FAIL.
            if (TextUtils.isEmpty(msgEventArgs.phrase)) {
                MessageStats.logSendFailedWithType(typeOrProvider, "Message event args phrase is empty", MessageType.UNKNOWN);
                MessageStore.getInstance().updateMessageState(messageId, msgStatus);
            } else {
                // These two phrases report the sender as not registered or without a contact on
                // the server. A login is forced and provisioning is refreshed, while the message
                // itself still ends as FAIL.
                if (msgEventArgs.phrase.startsWith("Forbidden - Orig user not registered")
                        || msgEventArgs.phrase.startsWith("Contact Error - Contact not found on SCSCF")) {
                    appContext.getListeners().forceLogin();
                    ProvManager.peekInstance().refresh();
                } else if (msgEventArgs.phrase.contains("Does not exist anywhere - HSS User Unknown")) {
                    msgStatus = MessageStatus.FAIL_REMOTE_USER_INVALID;
                } else if (msgEventArgs.phrase.contains("OCS User Unknown") || msgEventArgs.phrase.contains("OCS denied since user's account could not cover the requested service")) {
                    msgStatus = MessageStatus.FAIL_NOT_ENOUGH_CREDIT;
                } else if (msgEventArgs.phrase.contains("Country Code not support") || msgEventArgs.phrase.contains("OCS cannot rate the service request due to insufficient rating input")) {
                    msgStatus = MessageStatus.FAIL_NOT_SUPPORT_COUNTRY;
                } else if (msgEventArgs.phrase.contains("Invalid number in tels")) {
                    msgStatus = MessageStatus.FAIL_INVALID_REMOTE_NUMBER;
                }

                MessageStore.getInstance().updateMessageState(messageId, msgStatus);
                // The message is read back only to get its content type for stats; if it is
                // missing, null is logged as the type. This branch logs "SIP" as the provider
                // whatever the recipient prefix.
                ConversationInfo conversationInfo = MessageStore.getInstance().getMessage(messageId);
                MessageStats.logSendFailedWithType("SIP", msgEventArgs.phrase, conversationInfo == null ? null : conversationInfo.getContent().getType());
            }

        } else {
            // Removing the stored ids means nothing is marked sent for this session.
            ArrayList<String> unsendReceiptIds = appContext.getSessionManager().getSentReceiptIds(sessionId);
            if (unsendReceiptIds != null) {
                appContext.getSessionManager().removeSentReceiptIds(sessionId);
            }
        }
    }

    /**
     * Builds a Message2 from an incoming SIP message and then either stores it or hands it to a
     * downloader. A receipt instead marks earlier sent messages as read. Anything malformed or of
     * unknown type is dropped after logging, as is anything addressed to an account without a SIP
     * sub-account.
     */
    private void handleIncomingMessage(NgnMessagingEventArgs msgEventArgs) {
        Logger.log("onIncomingMessageReceived(), remote party = " + msgEventArgs.from
            + ", local party = " + msgEventArgs.to
            + ", received date = " + msgEventArgs.date
            + ", content type = " + msgEventArgs.contentType);

        if (!PhoneNumberUtils.hasSubAccountForSip(msgEventArgs.to)) {
            Logger.log("onIncomingMessageReceived(), sip account name is not valid");
            return;
        }

        JSONObject jsonMediaContent;
        String msgUuid = null;
        MessageType msgType = MessageType.UNKNOWN;
        String fromPhone = PhoneNumberUtils.getAccountNameFromSip(msgEventArgs.from);
        // Both SIP addresses are reduced to account names before they go into the message.
        String toPhone = PhoneNumberUtils.getAccountNameFromSip(msgEventArgs.to);

        Logger.log("onIncomingMessageReceived(), from = " + fromPhone + ", to = " + toPhone);

        // Plain text needs no parsing: the decoded payload is wrapped as {"text": ...} so that
        // TextMessage gets the same shape as a JSON text message.
        if ("text/plain".equals(msgEventArgs.contentType)) {
            String jsonContent = getJsonContent(msgEventArgs.payload);
            jsonMediaContent = new JSONObject();
            try {
                jsonMediaContent.put("text", jsonContent);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            msgType = MessageType.TEXT;
        } else if ("application/json".equals(msgEventArgs.contentType) || "application/json1".equals(msgEventArgs.contentType)) {
            String jsonContent = getJsonContent(msgEventArgs.payload);
            Logger.log("onIncomingMessageReceived(), json content = " + jsonContent);
            if (TextUtils.isEmpty(jsonContent)) {
                return;
            }
            String type = parseType(jsonContent);
            Logger.log("onIncomingMessageReceived(), type = " + type);
            if (TextUtils.isEmpty(type)) {
                return;
            }
            JSONObject jsonContent1 = null;
            try {
                jsonContent1 = new JSONObject(jsonContent);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log("onIncomingMessageReceived(), failed to create jsonContent");
                return;
            }
            Logger.log("onIncomingMessageReceived(), jsonMsgContent = " + jsonContent1.toString());

            if (type.equals("receipt")) {
                // Example: {"type":"receipt","fromMsgIds":["a","b"]} marks sent messages a and b
                // as read. Nothing is stored for the receipt itself.
                ArrayList<String> uuids = new ArrayList<>();
                try {
                    JSONArray msgIds = jsonContent1.getJSONArray("fromMsgIds");
                    for (int i = 0; i < msgIds.length(); i++) {
                        // Each element goes through toString, so numeric ids also become strings.
                        uuids.add(msgIds.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.log("onIncomingMessageReceived(), JSONException happens when get fromMsgIds strings");
                    return;
                }

                Logger.log("onIncomingMessageReceived(), receive receipt type message, uuid = " + uuids.toString());
                MessageStore.getInstance().markSentMessagesRead(uuids);
                MessageStats.logReceiptReceived();
                return;
            }

            msgType = MessageType.fromName(type);
            Logger.log("onIncomingMessageReceived(), msg content type = " + msgType.toString().toLowerCase());
            // A type that maps to UNKNOWN is dropped here, before any uuid or media is read.
            if (MessageType.UNKNOWN == msgType) {
                Logger.log("onIncomingMessageReceived(), unknown json message received, do nothing");
                return;
            }

            String mediaJsonString;
            try {
                msgUuid = jsonContent1.getString("fromMsgId");
                // The media payload sits under the lower-case type name
                String key = msgType.toString().toLowerCase(Locale.ROOT);
                mediaJsonString = jsonContent1.getString(key);

                // Text arrives as a plain string and is wrapped; for every other type the value
                // must itself parse as a JSON object describing the media.
                if (MessageType.TEXT == msgType) {
                    jsonMediaContent = new JSONObject();
                    jsonMediaContent.put("text", mediaJsonString);
                } else {
                    jsonMediaContent = new JSONObject(mediaJsonString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.log("onIncomingMessageReceived(), JSONException happens when parse json string");
                return;
            }

            // Both a uuid and media content are required; an empty value for either drops the
            // message.
            if (TextUtils.isEmpty(msgUuid) || TextUtils.isEmpty(mediaJsonString)) {
                Logger.log("onIncomingMessageReceived(), message id or content from json is empty");
                return;
            }
        } else {
            // Any other content type becomes an UNKNOWN message. Neither switch below has an
            // UNKNOWN case, so the message is built with null content but is never stored or
            // downloaded.
            jsonMediaContent = new JSONObject();
            try {
                jsonMediaContent.put("text", String.valueOf(msgEventArgs.payload));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            msgType = MessageType.UNKNOWN;
        }

        Logger.log("onIncomingMessageReceived(), jsonMediaContent before create MessageBase = " + jsonMediaContent.toString());
        com.belrino.tiger.api.Message2 messageContent = null;
        // Only the four listed types get a content object; messageContent stays null otherwise.
        switch (msgType) {
            case TEXT:
                messageContent = new TextMessage(jsonMediaContent);
                break;
            case AUDIO:
                messageContent = new AudioMessage(jsonMediaContent);
                break;
            case IMAGE:
                messageContent = new ImageContent(jsonMediaContent);
                break;
            case STICKER:
                messageContent = new StickerMessage(jsonMediaContent);
                break;
        }

        Message2 message2 = new Message2(
                PhoneType.SIP_PHONE,
                CallType.SIP_TO_SIP,
                fromPhone,
                toPhone,
                messageContent,
                false,
                MessageStatus.RECEIVING
        );

        // The date header sets the received time only when it parses to a positive UTC value;
        // otherwise the time is left as the constructor set it.
        if (!TextUtils.isEmpty(msgEventArgs.date)) {
            long receivedTime = PhoneNumberUtils.getUtcTimeFromGmt(msgEventArgs.date);
            if (receivedTime > 0) {
                message2.setReceivedTime(receivedTime);
            }
        }

        // Only JSON messages carry a uuid; plain-text messages do not get one here.
        if (!TextUtils.isEmpty(msgUuid)) {
            message2.setUuid(msgUuid);
        }
        if (!TextUtils.isEmpty(null)) {
            message2.setExtraInfo((String) null);
        }

        // Text and stickers are complete on arrival and are stored as SUCCESS. Audio and images
        // stay RECEIVING and go to their downloaders on the work handler.
        switch (msgType) {
            case TEXT:
            case STICKER:
                message2.setState(MessageStatus.SUCCESS);
                // A negative insert result is taken as a duplicate uuid, so a redelivered message
                // is not counted again in stats.
                if (MessageStore.getInstance().insertMessage(message2) < 0) {
                    Logger.log("onIncomingMessageReceived(), insert same uuid message failed, ignore");
                } else {
                    MessageStats.logReceived("Mo+", message2.getContent().getType().toString());
                }
                break;

            case AUDIO:
                message2.setState(MessageStatus.RECEIVING);
                AudioMessage2.download2(message2, appContext.getWorkHandler());
                break;

            case IMAGE:
                message2.setState(MessageStatus.RECEIVING);
                ImageMessageSender.downloadImage(message2, appContext.getWorkHandler());
                break;
        }
    }

    @Override
    public void onSipEvent(String s, NgnEventArgs ngnEventArgs) {
        // Only messaging events carrying NgnMessagingEventArgs pass, and handleEvent's cast relies
        // on that. They are handed to the work handler rather than handled in the SIP callback.
        if (NgnMessagingEventArgs.ACTION_MESSAGING_EVENT.equals(s) && ngnEventArgs != null && ngnEventArgs instanceof NgnMessagingEventArgs) {
            Handler workHandler = appContext.getWorkHandler();
            SipEventTask task = new SipEventTask(this, s, ngnEventArgs);
            workHandler.post(task);
        }
    }
}
