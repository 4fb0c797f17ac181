/*
 * Applies a bitmap decoded by PhotoPreviewFallbackLoader: it either shows the image and sets
 * messageBound, or clears messageBound and shows a long toast. PreviewActionListener hands the URI
 * on only when messageBound is true.
 */
package com.zalrano.lion.message;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;

class PhotoPreviewFallbackUpdater implements Runnable {
	PhotoPreviewFallbackUpdater(PhotoPreviewFallbackLoader loader, Bitmap bitmap) {
		this.loader = loader;
		this.bitmap = bitmap;
	}

	public void run() {
		// The old bitmap is recycled only when a new one replaces it, so a failed decode leaves
		// the current image usable.
		if (this.bitmap != null && this.loader.owner.loadedBitmap != null
				&& !this.loader.owner.loadedBitmap.isRecycled()) {
			this.loader.owner.loadedBitmap.recycle();
		}

		if (this.loader.owner.progressBar.getVisibility() == 0) {
			this.loader.owner.progressBar.setVisibility(4);
		}

		if (bitmap == null) {
			this.loader.owner.messageBound = false;
			Toast.makeText(this.loader.owner.context,
					R.string.image_load_failed, 1).show();
			
		} else {
			this.loader.owner.photoView.setBitmap(this.bitmap);
			this.loader.owner.loadedBitmap = this.bitmap;
			this.loader.owner.messageBound = true;
		}

	}

	private final Bitmap bitmap;
	final PhotoPreviewFallbackLoader loader;
}
