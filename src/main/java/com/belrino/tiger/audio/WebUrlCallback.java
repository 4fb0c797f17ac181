/*
 * Ends fetchWebUrl. A fetch failure, or a URL that setWebUrl rejects, sets FAIL on the message and
 * in the store and logs a sent failure. An accepted URL completes the content, and its send text
 * goes straight to the listener's onSent on whichever thread calls onResult.
 */
package com.belrino.tiger.audio;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.dao.MessageStore;

class WebUrlCallback implements WebUrlListener {
	final AudioMessage2 owner;
	WebUrlCallback(AudioMessage2 audioMessage2) {
		owner = audioMessage2;
	}

	@Override
	public void onResult(boolean isSuccess, String webUrl) {
		Logger2.log("onWebUrlGottenFinished(), isSuccess = " + isSuccess + ", web url = " + webUrl);
		if (isSuccess) {
			if (!((AudioMessage) owner.message.getContent()).setWebUrl(webUrl)) {
				owner.message.setState(MessageStatus.FAIL);
				MessageStore.getInstance().updateMessageState(owner.message.getMessageId(), MessageStatus.FAIL);
				MessageStats.logSentFailed(owner.message, "Other");
				Logger2.log("onResponseReceived(), set web url to image content failed");
			} else {
				owner.listener.onSent(owner.buildSendContent());
			}
		} else {
			owner.message.setState(MessageStatus.FAIL);
			MessageStore.getInstance().updateMessageState(owner.message.getMessageId(), MessageStatus.FAIL);
			MessageStats.logSentFailed(owner.message, "Other");
		}
	}
}
