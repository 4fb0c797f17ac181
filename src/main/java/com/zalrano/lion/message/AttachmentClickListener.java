/*
 * Routes a tap on a message attachment to the adapter listener's redoMessage, which opens the
 * resend prompt for that message.
 */
package com.zalrano.lion.message;

import android.view.View;

import com.belrino.tiger.api.ConversationInfo;

class AttachmentClickListener implements View.OnClickListener {
    final ChatListAdapter adapter;
    private final ConversationInfo message;

    AttachmentClickListener(ChatListAdapter adapter, ConversationInfo message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.redoMessage(message);
    }
}
