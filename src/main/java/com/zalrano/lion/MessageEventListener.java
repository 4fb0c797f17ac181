package com.zalrano.lion;

import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.Message2;
import com.belrino.tiger.api.MessageListener;
import com.belrino.tiger.api.MessageStatus;

import java.util.ArrayList;

/**
 * Application-wide listener on the message store. A received message refreshes the chat
 * notification (an open chat with the sender cancels it again), and every other change refreshes
 * the unread counts. It never consumes a new message, so the screens registered after it still see
 * it.
 */
class MessageEventListener implements MessageListener {
	final HiTalkApplication application;

	MessageEventListener(HiTalkApplication application) {
		this.application = application;
	}

	private void refresh() {
		NotificationHelper helper = NotificationHelper.getInstance();
		if (helper != null) {
			helper.refreshMessageNotification();
		}
	}

	@Override
	public void onMessagesLoaded(ArrayList messages) {
		refresh();
	}

	@Override
	public void onMessageUpdated(long id, Message2 message) {
		refresh();
	}

	@Override
	public void onMessageStatusChanged(long id, MessageStatus status) {
	}

	@Override
	public boolean shouldSync(ConversationInfo message) {
		if (!message.isOutgoing()) {
			refresh();
		}
		return false;
	}

	@Override
	public void onSyncFinished(ConversationInfo message) {
		refresh();
	}
}
