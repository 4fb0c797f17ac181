/*
 * Background task that requests 50 messages older than the adapter's first message and appends the
 * currently shown messages after them. It then posts the combined list to the activity's handler
 * as code 4, with the previous count in arg1.
 */
package com.zalrano.lion.message;

import android.os.Message;

import com.belrino.tiger.api.ConversationInfo;

import java.util.ArrayList;

class HistoryLoadTask implements Runnable {
    final ChatScrollListener owner;

    HistoryLoadTask(ChatScrollListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // An empty adapter list would throw here; ChatScrollListener starts this task only when
        // the list shows at least 50 rows.
        long timestamp = ((ConversationInfo) owner.activity.messageAdapter.getMessages().get(0)).getCreateTime();
        ArrayList<ConversationInfo> messages = owner.activity.contactManager.getHistory(
                owner.activity.contact, 50,
                timestamp);
        messages.addAll(owner.activity.messageAdapter.getMessages());
        Message message = owner.activity.handler.obtainMessage();
        message.what = 4;
        message.arg1 = owner.activity.messageAdapter.getMessages().size();
        message.obj = messages;
        owner.activity.handler.sendMessage(message);
    }
}
