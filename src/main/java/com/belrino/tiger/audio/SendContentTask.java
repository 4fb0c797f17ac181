/*
 * UploadCallback posts this to the handler, so the listener's onSent receives the built text on
 * the handler's thread.
 */
package com.belrino.tiger.audio;

class SendContentTask implements Runnable {
	private final String sendContent;
	final UploadCallback uploadCallback;
	SendContentTask(UploadCallback uploadCallback2, String sendContent2) {
		uploadCallback = uploadCallback2;
		sendContent = sendContent2;
	}

	@Override
	public void run() {
		uploadCallback.owner.listener.onSent(sendContent);
	}
}
