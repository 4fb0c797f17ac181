/*
 * Loads a contact's message history off the UI thread. Back on the UI thread, it fills
 * ChatActivity's adapter, settles the remote number, and can jump to the first text message that
 * matches a search keyword. doInBackground and onPostExecute only delegate, so loadMessages runs
 * on the worker thread and must not touch views, while applyMessages runs where views may change.
 * The task writes straight into the activity's remoteNumber, messageAdapter and handler, and hands
 * the scrolling to ScrollToPositionRunnable.
 */
package com.zalrano.lion.message;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.api.TextMessage;
import com.belrino.tiger.audio.MessageManager;
import com.belrino.tiger.contacts.DummyContact;
import com.belrino.tiger.contacts.PhoneContact;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;

class LoadMessagesTask extends AsyncTask<Void, Void, ArrayList<ConversationInfo>> {
    final ChatActivity activity;

    LoadMessagesTask(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    protected ArrayList<ConversationInfo> loadMessages(Void... params) {
        // Queries MessageManager's peeked instance for activity.contact, passing 50 and -1L.
        // applyMessages checks for a null or empty result when it picks the remote number.
        return MessageManager.peekInstance().getHistory(this.activity.contact, 50, -1L);
    }

    protected void applyMessages(ArrayList<ConversationInfo> messages) {
        int pos = 0;
        // The remote number is derived only when it is still null. A number that is already set
        // goes straight to normalization.
        if (this.activity.remoteNumber == null) {
            // With no history, the number comes from the contact: a DummyContact gives its name,
            // and a PhoneContact gives its first phone number. Any other contact type leaves the
            // number null.
            if (messages == null || messages.isEmpty()) {
                if (this.activity.contact instanceof DummyContact) {
                    this.activity.remoteNumber = this.activity.contact.getName();
                } else if (this.activity.contact instanceof PhoneContact) {
                    this.activity.remoteNumber = ((ContactItem) ((PhoneContact) this.activity.contact).getPhoneNumbers().get(0)).number;
                }
            } else {
                // With history, the number is the recipient of the last list element. If that
                // element is null, the contact's first phone number is used instead, and that cast
                // requires a PhoneContact.
                ConversationInfo latestMessage = (ConversationInfo) messages.get(messages.size() - 1);
                if (latestMessage == null) {
                    this.activity.remoteNumber = ((ContactItem) ((PhoneContact) this.activity.contact).getPhoneNumbers().get(0)).number;
                } else {
                    this.activity.remoteNumber = latestMessage.getRecipient();
                }
            }
        }
        // Normalization runs on every path, including when the number was set before this task
        // ran.
        this.activity.remoteNumber = PhoneNumberUtils.normalizeNumber(this.activity.remoteNumber);
        this.activity.messageAdapter.setMessages(messages);
        // The keyword comes from the launching intent's PARAM_SEARCH_KEYWORD extra. When it is
        // absent or empty, the list is not scrolled and no delayed message is sent to the handler.
        String keyword = this.activity.getIntent().getStringExtra("PARAM_SEARCH_KEYWORD");
        if (!TextUtils.isEmpty(keyword)) {
            ArrayList lists = this.activity.messageAdapter.getMessages();
            // Example: with three messages and no match, pos reaches 3 and becomes lastPos, which
            // is 2. An empty list gives lastPos -1.
            int lastPos = lists.size() - 1;
            // Select the first text message containing the keyword, or the last message if none does
            while (true) {
                if (pos >= lists.size()) {
                    pos = lastPos;
                    break;
                }
                // Only TEXT content is searched, and String.contains matches case-sensitively.
                if (((ConversationInfo) lists.get(pos)).getContent().getType() == MessageType.TEXT && ((TextMessage) ((ConversationInfo) lists.get(pos)).getContent()).getText().contains(keyword)) {
                    break;
                }
                pos++;
            }
            // The scroll is posted to the UI thread. The handler then receives message code 1
            // after a 1000 ms delay.
            this.activity.runOnUiThread(new ScrollToPositionRunnable(this, pos));
            this.activity.handler.sendEmptyMessageDelayed(1, 1000L);
        }
        // This runs whether or not a keyword was given, so a null or empty keyword is passed on
        // too.
        this.activity.messageAdapter.setHighlightKeyword(keyword);
        super.onPostExecute(messages);
    }

    @Override
    protected ArrayList<ConversationInfo> doInBackground(Void... params) {
        return loadMessages(params);
    }

    @Override
    protected void onPostExecute(ArrayList<ConversationInfo> messages) {
        applyMessages(messages);
    }
}
