/*
 * Deletes the converted M4A file if its path is set and names a regular file; UploadCallback runs
 * it on a new thread when an upload leaves the content not yet ready.
 */
package com.belrino.tiger.audio;

import android.text.TextUtils;

import java.io.File;

class DeleteFileTask implements Runnable {
	private final AudioMessage audioContent;
	final UploadCallback uploadCallback;
	DeleteFileTask(UploadCallback uploadCallback2, AudioMessage audio) {
		uploadCallback = uploadCallback2;
		audioContent = audio;
	}

	@Override
	public void run() {
		if (!TextUtils.isEmpty(audioContent.getLocalPathM4a())) {
			File filevdn = new File(audioContent.getLocalPathM4a());
			if (filevdn.isFile() && filevdn.exists()) {
				filevdn.delete();
			}
		}
	}
}
