/*
 * Dialog button handler that passes its captured message to the contact manager's removeEmails on
 * any button press; the button index is ignored.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.belrino.tiger.api.ConversationInfo;

class DeleteMessageDialogListener implements DialogInterface.OnClickListener {
   final ChatActivity activity;
    private final ConversationInfo message;

    DeleteMessageDialogListener(ChatActivity activity, ConversationInfo message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.contactManager.removeEmails(message);
    }
}
