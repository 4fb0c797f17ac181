/*
 * Handles a two-item dialog for one message. Item 0 copies the message text to the clipboard, item
 * 1 passes the message to the contact manager's removeEmails, and other indices do nothing.
 */
package com.zalrano.lion.message;

import android.content.DialogInterface;

import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.TextMessage;

class MessageActionDialogListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;
    private final ConversationInfo message;

    MessageActionDialogListener(ChatActivity activity, ConversationInfo message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // The cast requires the message content to be a TextMessage; other content types
                // throw ClassCastException.
                String rawText = ((TextMessage) message.getContent()).getText();
                activity.copyToClipboard(rawText);
                break;
            case 1:
                activity.contactManager.removeEmails(message);
                break;

            default:
                break;
        }
    }
}
