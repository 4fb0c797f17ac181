/*
 * Deletes the files of each message in a list by passing every element to
 * MessageManager.deleteMessageFiles. MessageManager runs it on a new thread.
 */
package com.belrino.tiger.audio;

import com.belrino.tiger.api.ConversationInfo;

import java.util.ArrayList;
import java.util.Iterator;

class DeleteFilesTask implements Runnable {
	final MessageManager owner;
	private final ArrayList messages;

	DeleteFilesTask(MessageManager manager, ArrayList messageList) {
		owner = manager;
		messages = messageList;
	}

	@Override
	public void run() {
		Iterator iterator = messages.iterator();

		while (iterator.hasNext()) {
			ConversationInfo message = (ConversationInfo) iterator.next();
			owner.deleteMessageFiles(message);
		}

	}
}
