/*
 * Handles a long press on an attachment. It vibrates for 50 ms through the adapter's vibrator,
 * then asks the adapter listener for the message's option menu.
 */
package com.zalrano.lion.message;

import android.view.View;

import com.belrino.tiger.api.ConversationInfo;

class AttachmentLongClickListener implements View.OnLongClickListener {
    final ChatListAdapter adapter;
    private final ConversationInfo message;

    AttachmentLongClickListener(ChatListAdapter adapter, ConversationInfo message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.vibrator.vibrate(50L);
        adapter.listener.onContentLongClick(message);
        // Returning false leaves the long press unconsumed, so the view may still run its other
        // handlers.
        return false;
    }
}
