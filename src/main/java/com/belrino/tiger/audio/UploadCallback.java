/*
 * Handles the end of uploadFile2. A failed upload marks the send FAIL. A success stores the remote
 * path in the content and the store, then posts SendContentTask when isContentReady holds.
 * Otherwise it deletes the local M4A file on a new thread and calls fetchWebUrl when a
 * non-SIP_TO_SIP message still lacks a web URL.
 */
package com.belrino.tiger.audio;

import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.util.LoadResult;
import com.belrino.tiger.util.ResultListener;

class UploadCallback implements ResultListener {
	final AudioMessage2 owner;
	private final AudioMessage audioContent;
	private final String fileName;
	UploadCallback(AudioMessage2 audioMessage2, AudioMessage audio,
			String fileName2) {
		owner = audioMessage2;
		audioContent = audio;
		fileName = fileName2;
	}

	@Override
	public void onResult(LoadResult result) {
		if (!result.success) {
			Logger2.log("onMediaFileLoadFinish(), fail to upload audio file");
			owner.updateSendResult2(owner.message, MessageStatus.FAIL);
			MessageStats.logSentFailed(owner.message, "S3Problem");
		} else {
			// The remote path is the returned key followed by the uploaded name, e.g. key "dir/"
			// and "123.m4a" give "dir/123.m4a".
			audioContent.setRemotePath(result.token.key + fileName);
			MessageStore.getInstance().updateMessageContent(owner.message.getMessageId(), audioContent);
			if (owner.isContentReady()) {
				String sendContent = owner.buildSendContent();
				// buildSendContent returns null on a JSON error, which ends up here as a send
				// failure.
				if (TextUtils.isEmpty(sendContent)) {
					Logger2.log("onMediaFileLoadFinish(), fail to create send content");
					MessageStats.logSentFailed(owner.message, "Other");
					owner.updateSendResult2(owner.message, MessageStatus.FAIL);
				} else {
					owner.handler.post(new SendContentTask(this, sendContent));
				}
			} else {
				new Thread(new DeleteFileTask(this, audioContent)).start();
				if (CallType.SIP_TO_SIP != owner.message.getProtocol() && 
						TextUtils.isEmpty(audioContent.getWebUrl()) && !TextUtils.isEmpty(audioContent.getRemotePath())) {
					Logger2.log("onMediaFileLoadFinish(), need to get web url");
					owner.fetchWebUrl();
				} else {
					Logger2.log("onMediaFileLoadFinish(), prepare not well but no need to get web url, should not happen");
				}
			}
		}
	}
}
