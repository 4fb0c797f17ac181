/*
 * Dialog handler that passes its captured message to the engine call manager's getEmailTable,
 * whichever button is pressed.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.PhoneEngine;

class ResendMessageDialogListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;
    private final ConversationInfo message;

    ResendMessageDialogListener(ChatActivity activity, ConversationInfo message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PhoneEngine.getInstance().getCallManager().getEmailTable(message);
    }
}
