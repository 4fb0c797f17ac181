/*
 * Decodes the owner's fileUri in run, then posts PhotoPreviewFallbackUpdater to the owner's
 * handler so the view update happens on that handler's thread.
 */
package com.zalrano.lion.message;

import android.graphics.Bitmap;

class PhotoPreviewFallbackLoader implements Runnable {
	PhotoPreviewFallbackLoader(PreViewPhotoView owner) {
		this.owner = owner;
	}

	public void run() {
		Bitmap bitmap = this.owner.decodeScaledBitmap(this.owner.fileUri);
		this.owner.handler.post(new PhotoPreviewFallbackUpdater(this, bitmap));
	}

	final PreViewPhotoView owner;
}
