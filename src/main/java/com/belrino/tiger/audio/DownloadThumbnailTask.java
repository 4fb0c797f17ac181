/*
 * A Runnable that logs a message's state, then downloads its image through
 * ImageMessageSender.downloadImage with a null Handler. MessageManager starts it only after
 * setting the message state. The message must be a Message2.
 */
package com.belrino.tiger.audio;

import android.os.Handler;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ConversationInfo;

class DownloadThumbnailTask implements Runnable {
	final MessageManager owner;
	private final ConversationInfo message;

	DownloadThumbnailTask(MessageManager aMessageManager2, ConversationInfo conversationInfo) {
		owner = aMessageManager2;
		message = conversationInfo;
	}

	@Override
	public void run() {
		Logger2.debug("download(), message state = " + message.getState());
		ImageMessageSender.downloadImage((Message2) message, (Handler) null);
	}
}
