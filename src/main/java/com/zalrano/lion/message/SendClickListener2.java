/*
 * Send button of the new-message screen. Without a recipient number it shows a toast and clears
 * both inputs; with a phone manager and non-empty text it normalises the number and starts a chat
 * carrying the text as a message; otherwise nothing is sent.
 */
package com.zalrano.lion.message;

import android.text.TextUtils;
import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.MessageFactory;
import com.belrino.tiger.util.PhoneNumberUtils;

class SendClickListener2 implements View.OnClickListener
{
    SendClickListener2(MessageToActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        if (activity.recipientNumber == null)
        {
            activity.showToast(R.string.new_message_invalid_recipient);
            activity.messageInput.setText("");
            activity.recipientInput.setText("");
        }
        else
        if (activity.phoneManager != null)
        {
            String msgContent = activity.messageInput.getText().toString();
            if (!TextUtils.isEmpty(msgContent))
            {
                String number = PhoneNumberUtils.normalizeNumber(activity.recipientNumber);
                activity.startChatWithNumber(number, MessageFactory.newTextMessage(msgContent));
            }
        }
        else
        {
            // This only logs; the typed text stays in the input.
            Logger2.log("PhoneMgr is null");
        }
    }

    final MessageToActivity activity;
}
