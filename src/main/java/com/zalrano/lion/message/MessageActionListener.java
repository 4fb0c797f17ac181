package com.zalrano.lion.message;

import com.belrino.tiger.api.ConversationInfo;

/**
 * Called by TransferClickListener for sending, successful or downloading messages.
 */
public interface MessageActionListener {
    void onMessageAction(ConversationInfo conversationInfo);

    /** A long press on a bubble: the message's option menu. */
    void onContentLongClick(ConversationInfo conversationInfo);

    /** A tap on a failed message: the resend prompt. */
    void redoMessage(ConversationInfo conversationInfo);
}
