/*
 * Finishes download2. A failed transfer, or a path that setLocalPath rejects, is stored as FAIL
 * with its own stats reason. Only an accepted path is stored as SUCCESS, which also writes the
 * content to the store.
 */
package com.belrino.tiger.audio;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.util.LoadResult;
import com.belrino.tiger.util.ResultListener;

/**
 * Stores the result of an audio download through notifyMessageResult.
 */
class DownloadCallback implements ResultListener {
	private final String fileName;
	private final Message2 message;
	private final AudioMessage audioContent;
	DownloadCallback(Message2 message2, AudioMessage audio, String filePath) {
		message = message2;
		audioContent = audio;
		fileName = filePath;
	}

	@Override
	public void onResult(LoadResult result) {
		if (!result.success) {
			Logger2.log("download(), fail to download audio file");
			AudioMessage2.notifyMessageResult(message, MessageStatus.FAIL, audioContent);
			MessageStats.logReceivedFailed(message, "S3Problem");
		} else {
			// A false return rejects the downloaded path, so the message fails even though the
			// file was fetched.
			if (!audioContent.setLocalPath(fileName)) {
				Logger2.log("download(), fail to set file path");
				AudioMessage2.notifyMessageResult(message, MessageStatus.FAIL, audioContent);
				MessageStats.logReceivedFailed(message, "Other");
			} else {
				AudioMessage2.notifyMessageResult(message, MessageStatus.SUCCESS, audioContent);
			}
		}
	}
}
