/*
 * Posted after transferAudioFile records the M4A path; it calls uploadFile2 only while the content
 * has no remote path, so an already uploaded file is not sent again.
 */
package com.belrino.tiger.audio;

import android.text.TextUtils;

import com.tormerio.log.Logger2;

class UploadTask implements Runnable {
	final AudioMessage2 owner;
	private final AudioMessage audioContent;
	UploadTask(AudioMessage2 audioMessage2, AudioMessage audio) {
		owner = audioMessage2;
		audioContent = audio;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(audioContent.getRemotePath())) {
			Logger2.log("prepareMessageInfo(), remote path is empty or null, start upload");
			owner.uploadFile2();
		}
	}
}
