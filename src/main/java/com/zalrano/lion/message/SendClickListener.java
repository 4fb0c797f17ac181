/*
 * Sends the chat input as a SIP-to-SIP text message from the activity's own number to its remote
 * number, then empties the input field.
 */
package com.zalrano.lion.message;

import android.text.TextUtils;
import android.view.View;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.MessageFactory;

class SendClickListener implements View.OnClickListener {
    final ChatActivity activity;

    SendClickListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        // If phoneMgr is null, only an error is logged and the input is left untouched.
        if (activity.phoneMgr != null) {
            String messageContent = activity.smsEditText.getText().toString();
            // Empty input does nothing and logs nothing.
            if (!TextUtils.isEmpty(messageContent)) {
                // LoadMessagesTask writes remoteNumber. While it is empty, a send is dropped with
                // a warning and the typed text is kept.
                if (TextUtils.isEmpty(activity.remoteNumber)) {
                    Logger2.warn("number =" + activity.remoteNumber);
                    return;
                } else {
                    activity.phoneMgr.sendMessage(CallType.SIP_TO_SIP, activity.ownNumber, activity.remoteNumber, MessageFactory.newTextMessage(messageContent));
                    activity.smsEditText.setText("");
                    return;
                }
            }
            return;
        }
        Logger2.error("PhoneMgr is null");
    }
}
