/*
 * Decodes the preview for a received image message and posts PreviewBitmapSetter to the owner's
 * handler with the result. Sources are tried in order: the message URI, the caption read as a file
 * path, the bitmap passed in, then the default preview drawable.
 */
package com.zalrano.lion.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ImageMessage;

import java.io.File;

class PhotoPreviewLoader implements Runnable {
	PhotoPreviewLoader(PreViewPhotoView owner, ImageMessage source, Bitmap fallbackBitmap) {
		this.owner = owner;
		this.source = source;
		this.fallbackBitmap = fallbackBitmap;
	}

	public void run() {
		Uri imageUri = this.source.getUri();
		Bitmap bitmap = null;
		// A missing URI, or one with an empty path, is skipped instead of decoded.
		if (imageUri != null && !TextUtils.isEmpty(imageUri.getPath())) {
			bitmap = this.owner.decodeScaledBitmap(this.source.getUri());
		}

		if (bitmap == null) {
			bitmap = owner.decodeScaledBitmap(
					Uri.fromFile(new File(this.source.getCaption())));
		}

		if (bitmap == null) {
			if (this.fallbackBitmap != null) {
				bitmap = this.fallbackBitmap;
			} else {
				bitmap = BitmapFactory.decodeResource(
						this.owner.getResources(),
						R.drawable.chat_message_preview_default);
			}
		}


		this.owner.handler.post(new PreviewBitmapSetter(this, bitmap));
	}

	final PreViewPhotoView owner;
	private final Bitmap fallbackBitmap;
	private final ImageMessage source;
}
