/*
 * Appends one conversation message to the chat screen's adapter and switches the list to
 * always-scroll. An incoming message also plays the incoming-message ringtone, but only while the
 * activity is resumed.
 */
package com.zalrano.lion.message;

import android.widget.ListView;

import com.zalrano.lion.RingtonePlayer;
import com.zalrano.lion.RingtoneType;
import com.belrino.tiger.api.ConversationInfo;

class AddMessageTask implements Runnable {
    final ChatActivity activity;
    private final ConversationInfo message;

    AddMessageTask(ChatActivity activity, ConversationInfo message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (!message.isOutgoing() && activity.resumed) {
            RingtonePlayer.getInstance().play(RingtoneType.RING_INCOMING_MESSAGE, false);
        }
        activity.messageAdapter.appendMessage(message);
        // Always-scroll keeps the newly appended entry in view at the bottom of the list.
        activity.messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Only while the activity is resumed is the chat's contact passed to the contact manager's
        // addContact.
        if (activity.resumed) {
            activity.contactManager.addContact(activity.contact);
        }
    }
}
