/*
 * Callbacks for a message store: bulk loads, per-id updates and status changes, plus a shouldSync
 * query and a sync-finished notice for a conversation.
 */
package com.belrino.tiger.api;

import java.util.ArrayList;

public abstract interface MessageListener {
    public abstract void onMessagesLoaded(ArrayList messages);

    public abstract void onMessageUpdated(long id, Message2 message);

    public abstract void onMessageStatusChanged(long id, MessageStatus status);

    public abstract boolean shouldSync(ConversationInfo call);

    public abstract void onSyncFinished(ConversationInfo call);


}
