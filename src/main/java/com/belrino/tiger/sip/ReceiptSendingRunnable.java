/*
 * Sends read receipts for messages waiting in the message store, but only while SIP registration
 * is connected. Pending receipts are split into runs of consecutive messages to the same remote
 * party. Each run becomes one JSON text message of type receipt that lists the messages' uuids.
 * The id returned for that send is recorded in the sender's sentReceiptIds, so a later send result
 * can mark those receipts as sent.
 */
package com.belrino.tiger.sip;

import android.text.TextUtils;

import com.tormerio.log.Logger;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;

import org.fenvavia.ngn.sip.NgnSipSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReceiptSendingRunnable implements Runnable {

    final SipMessageSender sender;

    ReceiptSendingRunnable(SipMessageSender sender) {
        this.sender = sender;
    }

    @Override
    public void run() {
        // When registration is not connected, this run does nothing at all.
        if (sender.sipService.getRegistrationState() == NgnSipSession.ConnectionState.CONNECTED) {
            ArrayList receiptMsgList = sender.messageManager.getPendingReceipts();
            if (receiptMsgList.size() == 0) {
                Logger.log("receiptSendingRunnable, receipt messages size is 0");
                return;
            }

            Logger.log("receiptSendingRunnable, receipt messages = " + receiptMsgList.toString());
            // One JSON object is reused for every run; each run overwrites fromMsgIds, so only the
            // type key carries over.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "receipt");
            } catch (JSONException e) {
                Logger.log("sendReceipt(), put json type failed, just return");
                e.printStackTrace();
                return;
            }

            ArrayList<String> uuids = new ArrayList<>();
            // One receipt is sent per run of consecutive messages from the same remote party
            for (int i = 0; i < receiptMsgList.size(); i++) {
                Message2 msg = (Message2) receiptMsgList.get(i);
                uuids.add(msg.getUuid());
                // A run ends at the last message or where the next message's recipient differs.
                // Example: A and B for party X, then C for party Y, give two receipts, [A,B] and
                // [C]. X, Y, X gives three receipts, since only neighbours are compared.
                if (i == receiptMsgList.size() - 1 || !msg.getRecipient().equals(((ConversationInfo) receiptMsgList.get(i + 1)).getRecipient())) {
                    try {
                        json.put("fromMsgIds", new JSONArray(uuids));
                    } catch (JSONException e) {
                        Logger.log("sendReceipt(), put json fromMsgIds failed");
                        e.printStackTrace();
                        uuids.clear();
                        continue;
                    }

                    String sessionId = PhoneNumberUtils.getLocalUri(msg.getPeer());
                    // Without a local URI the run is skipped; clearing uuids keeps its ids out of
                    // the next run's receipt.
                    if (TextUtils.isEmpty(sessionId)) {
                        Logger.log("sendReceipt(), account " + msg.getPeer() + " is not found");
                        uuids.clear();
                        continue;
                    }

                    String contact = SipAddressBuilder.buildAddress(msg.getPeer(), msg.getRecipient(), msg.getProtocol(), PhoneEngine.getInstance4().getConfig().getProduct().getCode());
                    // The subject is the JSON {"type":1}; if building it fails, the receipt still
                    // goes out with a null subject.
                    String subject = null;
                    try {
                        JSONObject jsonSub = new JSONObject();
                        jsonSub.put("type", 1);
                        subject = jsonSub.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Logger.log("receiptSendingRunnable, local uri = " + sessionId + ", remote uri = " + contact + ", json string = " + json.toString() + ", subject = " + subject);
                    long messageId = sender.sipService.sendTextMessage(sessionId, contact, json.toString(), "application/json", subject);
                    // A copy is stored because uuids is cleared right after and reused for the
                    // next run.
                    ArrayList clone = new ArrayList(uuids);
                    sender.sentReceiptIds.put(messageId, clone);
                    uuids.clear();
                }
            }
        }
    }
}
