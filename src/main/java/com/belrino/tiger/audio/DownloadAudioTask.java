/*
 * A Runnable that downloads one message's audio through AudioMessage2.download2 with a null
 * Handler. The message must be a Message2, or the cast throws.
 */
package com.belrino.tiger.audio;

import android.os.Handler;

import com.belrino.tiger.api.ConversationInfo;

class DownloadAudioTask implements Runnable {
    final MessageManager owner;
    private final ConversationInfo message;

    DownloadAudioTask(MessageManager manager, ConversationInfo conversationInfo) {
        owner = manager;
        message = conversationInfo;
    }

    @Override
    public void run() {
        AudioMessage2.download2((Message2) message, (Handler) null);
    }
}
