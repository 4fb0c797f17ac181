/*
 * Delayed runnable that turns an offline-message push into a chat notification when SIP presence
 * is still not online. It takes the sender number from the "IMPU" SIP address and shows a matching
 * contact's name instead when there is one. Content and ticker text are built from the "aps"
 * alert's loc-key and loc-args. Plain text messages use the second loc-arg, while audio, photo and
 * sticker messages use localized strings formatted with the sender.
 */
package com.tormerio.apps.framework.sub;

import android.os.Bundle;
import android.text.TextUtils;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger;
import com.zalrano.lion.NotificationHelper;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.util.PhoneNumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OfflineMsgPushTask implements Runnable {
    private final Bundle bundle;
    final APPPushMsgProcedure procedure;

    OfflineMsgPushTask(APPPushMsgProcedure procedure, Bundle bundle) {
        this.procedure = procedure;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // Presence is read at run time, after the delay; if it is online, the task ends with no
        // notification.
        if (PresenceStatus.ONLINE == PhoneEngine.getInstance().getCallManager()
                .getPresence(PhoneType.SIP_PHONE)) {
            Logger.verbose("handleOfflineMsgPushMsg(), run(), register status is online, do nothing");
            return;
        }
        String number = PhoneNumberUtils.getAccountNameFromSip(bundle.getString("IMPU"));
        // A null or empty account name ends the task before any lookup.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // May be null; it is still passed to the notification, and the number is shown in place of
        // a name.
        IContactBase contactBook = PhoneEngine.getInstance().getRecordService().getContactByKey(number, ContactMatchType.BY_NUMBER);
        String content = null;
        String ticker = null;
        try {
            JSONObject aps = new JSONObject(bundle.getString("aps"));
            JSONObject alert = aps.getJSONObject("alert");
            // loc-args is required for every loc-key, so a missing array throws JSONException and
            // ends the task, even for media messages.
            JSONArray jsonArray = alert.getJSONArray("loc-args");

            String parsedNumber = number;
            if (contactBook != null) {
                parsedNumber = contactBook.getName();
            }
            String locKey = alert.getString("loc-key");
            // For the text form, loc-args holds the sender and then the text. For example,
            // ["100","hi"] with IMPU name 100 and no contact gives content "hi" and ticker "100:
            // hi".
            if ("%@: %@".equals(locKey)) {
                if (jsonArray.length() < 2) {
                    Logger.verbose("handleOfflineMsgPushMsg(), loc args length is smaller than 2");
                    return;
                }
                content = jsonArray.getString(1);
                ticker = parsedNumber + ": " + content;
            } else if ("%@ sent you an audio message.".equals(locKey)) {
                content = procedure.getString(R.string.notification_receive_audio_message_body, parsedNumber);
                ticker = content;
            } else if ("%@ sent you a photo.".equals(locKey)) {
                content = procedure.getString(R.string.notification_receive_image_message_body, parsedNumber);
                ticker = content;
            } else if ("%@ sent you a sticker.".equals(locKey)) {
                content = procedure.getString(R.string.notification_receive_sticker_message_body, parsedNumber);
                ticker = content;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // An unrecognized loc-key leaves both values null, so the task ends here without a
        // notification.
        if (TextUtils.isEmpty(ticker) || TextUtils.isEmpty(content)) {
            Logger.verbose("handleOfflineMsgPushMsg(), msg content or ticker is null or empty");
            return;
        }
        // The notification time is when this task runs, not a time taken from the push.
        NotificationHelper.getInstance().updateChatNotification(content, contactBook, number, ticker, System.currentTimeMillis());
    }
}
