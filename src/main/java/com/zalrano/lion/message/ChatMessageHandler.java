/*
 * Main-thread handler that dispatches chat-screen updates by message code. Code 0 refreshes the
 * title bar and jumps to the last row, and 1 clears the adapter's keyword highlight. Codes 2 and 3
 * pass a message to the contact manager's syncEmails or removeEmails. Code 4 swaps in the list of
 * older messages built by HistoryLoadTask, and other codes are ignored.
 */
package com.zalrano.lion.message;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.belrino.tiger.api.ConversationInfo;

import java.util.ArrayList;

class ChatMessageHandler extends Handler {
    final ChatActivity activity;

    ChatMessageHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                activity.updateTitleBar();
                if (activity.messageList.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED && activity.messageList != null) {
                    activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    activity.messageList.setSelection(activity.messageList.getCount() - 1);
                }
                break;

            case 1:
                activity.messageAdapter.setHighlightKeyword((String) null);
                activity.messageAdapter.notifyDataSetChanged();
                break;

            case 2:
                ConversationInfo messageInfo = (ConversationInfo) msg.obj;
                activity.contactManager.syncEmails(messageInfo);
                break;

            case 3:
                messageInfo = (ConversationInfo) msg.obj;
                activity.contactManager.removeEmails(messageInfo);
                break;

            case 4:
                ArrayList<ConversationInfo> messages = (ArrayList<ConversationInfo>) msg.obj;
                // arg1 is the number of messages shown before the load, and they sit after the
                // loaded history. For example, 50 older plus 50 shown gives 100 - 50 - 1 = 49, the
                // last older message, just above the previous first row.
                int scrollIndex = messages.size() - msg.arg1 - 1;
                int scrollPosition = activity.messageAdapter.setMessagesWithSelection(messages, scrollIndex);
                // Normal transcript mode stops the list from jumping to the bottom, so the
                // restored selection holds.
                activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                activity.messageList.setSelection(scrollPosition);
                break;

            default:
                break;
        }
    }
}
