/*
 * Runs on the owner's handler to show the bitmap that PhotoPreviewLoader decoded.
 */
package com.zalrano.lion.message;

import android.graphics.Bitmap;

class PreviewBitmapSetter implements Runnable {
	PreviewBitmapSetter(PhotoPreviewLoader loader, Bitmap bitmap) {
		this.loader = loader;
		this.bitmap = bitmap;
	}

	public void run() {
		// The view gets the new bitmap before the old one is recycled, so it never draws a
		// recycled bitmap.
		this.loader.owner.photoView.setBitmap(this.bitmap);
		if (this.loader.owner.progressBar.getVisibility() == 0) {
			this.loader.owner.progressBar.setVisibility(4);
		}

		if (this.loader.owner.loadedBitmap != null
				&& !this.loader.owner.loadedBitmap.isRecycled()) {
			this.loader.owner.loadedBitmap.recycle();
		}

		this.loader.owner.loadedBitmap = this.bitmap;
	}

	private final Bitmap bitmap;
	final PhotoPreviewLoader loader;
}
