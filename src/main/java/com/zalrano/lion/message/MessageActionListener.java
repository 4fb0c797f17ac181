package com.zalrano.lion.message;

import com.belrino.tiger.api.ConversationInfo;

/**
 * Called by TransferClickListener for sending, successful or downloading messages.
 */
public interface MessageActionListener {
    void onMessageAction(ConversationInfo conversationInfo);
}
