/*
 * Sends one prepared chat message over SIP. The constructor registers a SendingFinishedListener
 * with the MessageSender, so content reaches sendMessage2 either from run() or later through
 * onSent. sendMessage2 checks the network and SIP registration and builds a JSON body, plus a
 * Base64 push alert subject for SIP-to-SIP. It then hands these to the SIP service and records the
 * session id against the message id. While unregistered it queues the message on the sender and
 * may force a login.
 */
package com.belrino.tiger.sip;

import android.text.TextUtils;
import android.util.Base64;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.MessageSender;
import com.belrino.tiger.audio.MessageStats;
import com.belrino.tiger.audio.SendCallback;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.Locale;

import org.fenvavia.ngn.sip.NgnSipSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MessageSendingRunnable implements Runnable {
    /**
     * Owning sender, which supplies the app context, SIP service, session-to-message map, pending
     * queue and result reporting.
     */
    final SipMessageSender manager;
    private SendCallback listener;
    private Message2 message;
    /**
     * Supplies content, the localization key (getSendText) and the preview text (getPreviewText);
     * package-visible so SendingFinishedListener can read it.
     */
    MessageSender preparer;

    public MessageSendingRunnable(SipMessageSender sipMessageSender, Message2 message2, MessageSender preparer) {
        manager = sipMessageSender;
        listener = new SendingFinishedListener(this);
        message = message2;
        this.preparer = preparer;
        // Once the listener is registered, the preparer can call back into sendMessage2 on its
        // own, apart from run().
        preparer.setSendCallback(listener);
    }

    /**
     * For SIP-to-SIP the body holds the uuid, the lowercase type name, and the content under a key
     * equal to that name. Text is stored as a string, while sticker, image and audio content is
     * parsed as a JSON object and must be valid JSON. For example TEXT content "hi" gives
     * fromMsgId, "type":"text" and "text":"hi". Other protocols get only the content under the
     * text key.
     */
    private String buildContentJson(String content) throws JSONException {
        JSONObject mainJsonObj = new JSONObject();
        if (message.getProtocol() == CallType.SIP_TO_SIP) {

            mainJsonObj.put("fromMsgId", message.getUuid());

            // Locale.ENGLISH keeps lowercase enum names stable under locales with special case
            // rules, such as Turkish.
            mainJsonObj.put("type", message.getContent().getType().toString().toLowerCase(Locale.ENGLISH));//make sure the case is not sensitive

            switch (message.getContent().getType()) {
                case TEXT:
                    mainJsonObj.put(message.getContent().getType().toString().toLowerCase(Locale.ENGLISH), content);
                    break;
                case STICKER:
                case IMAGE:
                case AUDIO:
                    JSONObject attachObjContent = new JSONObject(content);
                    mainJsonObj.put(message.getContent().getType().toString().toLowerCase(Locale.ENGLISH), attachObjContent);
                    break;
                default:
                    Logger2.debug("sendMessage(), unknown message content type");
                    break;
            }
        } else {
            mainJsonObj.put(MessageType.TEXT.toString().toLowerCase(Locale.ENGLISH), content);
        }

        return mainJsonObj.toString();
    }

    /**
     * Returns null for SIP-to-number. Otherwise loc-args holds the placeholder $ContactName$ plus
     * the preview text, if any, cut to 30 chars; a 45-char preview keeps only chars 0 to 29.
     * loc-args and loc-key are Base64-encoded into pushAlert alongside type 0.
     */
    private String buildPushAlert(String locKey, String secondLocArg) throws JSONException {
        String alert = null;
        if (message.getProtocol() == CallType.SIP_TO_NUMBER) {
            alert = null;
        } else {
            JSONObject subJsonObj = new JSONObject();
            subJsonObj.put("type", 0);

            JSONObject subOutObj = new JSONObject();

            JSONArray array = new JSONArray();
            array.put("$ContactName$");
            if (!TextUtils.isEmpty(secondLocArg)) {

                String subSecondLocArg = secondLocArg;
                if (secondLocArg.length() > 30) {
                    subSecondLocArg = secondLocArg.substring(0, 30);
                }

                array.put(subSecondLocArg);
            }

            subOutObj.put("loc-args", array);
            subOutObj.put("loc-key", locKey);

            String encodeString = Base64.encodeToString(subOutObj.toString().getBytes(), Base64.DEFAULT);

            subJsonObj.put("pushAlert", encodeString);

            Logger2.debug("sendMessageIntenal(), json push alert = " + subOutObj.toString());

            alert = subJsonObj.toString();
        }

        return alert;
    }

    /**
     * locKey and secondLocArg feed only the push alert, and content becomes the body. MessageStats
     * records the send before any check, so attempts that fail are counted as sent too.
     */
    protected void sendMessage2(String locKey, String secondLocArg, String content) {
        Logger2.debug("sendMessage(), loc key = " + locKey + ", second loc arg = " + secondLocArg + ", send content = " + content);

        String protocol;
        // Stats label: SIP-to-SIP is SIP, and every other protocol counts as Mo+SMS.
        if (CallType.SIP_TO_SIP == message.getProtocol()) {
            protocol = "SIP";
        } else {
            protocol = "Mo+SMS";
        }
        MessageStats.logSent(protocol, message);
        // check network
        if (!PhoneNumberUtils.isNetworkAvailable(manager.appContext.getContext())) {
            Logger2.debug("sendMessage(), network is not connected, failed");
            manager.updateSendResult(message, MessageStatus.FAIL_NO_NETWORK);
            MessageStats.logSendFailedWithType(protocol, "NetworkFailure", message.getContent().getType());
        } else {
            Logger2.debug("sendMessage(), connection state = " + manager.sipService.getRegistrationState());
            if (NgnSipSession.ConnectionState.CONNECTED == manager.sipService.getRegistrationState()) {
                String sipContent;
                try {
                    sipContent = buildContentJson(content);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    Logger2.debug("sendMessageInternal(), create json string failed, JSONException happens");
                    manager.updateSendResult(message, MessageStatus.FAIL);
                    return;
                }

                if (TextUtils.isEmpty(sipContent)) {
                    Logger2.debug("sendMessageInternal(), sip content is null");
                } else {
                    String subject = null;

                    // Only SIP-to-SIP messages carry a subject; other protocols send with a null
                    // subject.
                    if (CallType.SIP_TO_SIP == message.getProtocol()) {
                        try {
                            subject = buildPushAlert(locKey, secondLocArg);
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            Logger2.debug("sendMessageInternal(), JSONException happens when getting subject");
                            return;
                        }

                        if (TextUtils.isEmpty(subject)) {
                            Logger2.debug("sendMessageInternal(), subject is null");
                            return;
                        }
                    }

                    String toSip;
                    // A recipient containing @ is already a SIP address; a bare number is
                    // converted by toSipAddress.
                    if (message.getTo().contains("@")) {
                        toSip = message.getTo();
                    } else {
                        toSip = PhoneNumberUtils.toSipAddress(message.getTo());
                    }

                    Logger2.debug("sendMessageInternal(), from = " + message.getFrom() + ", to = " + message.getTo()
                            + ", sip content = " + sipContent + ", subject = " + subject);
                    // The local account URI for the message's peer selects the sending identity;
                    // without one the message fails.
                    String peerAccount = PhoneNumberUtils.getLocalUri(message.getPeer());
                    if (TextUtils.isEmpty(peerAccount)) {
                        Logger2.debug("sendMessageInternal(), account " + message.getPeer() + " is not found");
                        manager.updateSendResult(message, MessageStatus.FAIL);
                    } else {
                        int productCode = PhoneEngine.getInstance4().getConfig().getProduct().getCode();
                        String from = SipAddressBuilder.buildAddress(message.getFrom(), toSip, message.getProtocol(), productCode);

                        long sessionId = manager.sipService.sendTextMessage(peerAccount, from, sipContent, "application/json", subject);
                        Logger2.debug("sendMessageInternal(), session id = " + sessionId);
                        // Records which message this SIP session carries, in the map shared
                        // through the sender.
                        manager.sessionMessageIds.put(sessionId, message.getMessageId());

                        manager.scheduleConnectionCheck();
                    }
                }
            } else {
                // Unregistered: a login is forced unless one is already connecting, and the
                // message is queued only if it is not already in pendingMessages.
                if (NgnSipSession.ConnectionState.CONNECTING != manager.sipService.getRegistrationState()) {
                    manager.appContext.getListeners().forceLogin();
                }

                if (!manager.pendingMessages.contains(message)) {
                    manager.pendingMessages.add(message);
                }
            }
        }
    }

    @Override
    public void run() {
        // Content comes from preparer.getType(); if it is empty nothing is sent from run(), and
        // only an onSent callback can still send the message.
        Logger2.debug("MessageSendingRunnable::run(), message = " + message);
        String content = preparer.getType();
        if (TextUtils.isEmpty(content)) {
            Logger2.debug("MessageSendingRunnable::run(), send content is empty or null after prepare message info which means NOT prepare well, message = " + message);
        } else {
            sendMessage2(preparer.getSendText(), preparer.getPreviewText(), content);
        }
    }
}
