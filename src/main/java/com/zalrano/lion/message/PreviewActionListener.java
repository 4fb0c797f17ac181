/*
 * Action button of the preview. With a fileUri set, it hands the URI to the listener and closes,
 * but only once the image has loaded; otherwise it saves the shown bitmap to the gallery when the
 * message has a caption.
 */
package com.zalrano.lion.message;

import android.text.TextUtils;
import android.view.View;

import com.belrino.tiger.api.ImageMessage;

class PreviewActionListener implements View.OnClickListener {
	PreviewActionListener(PreViewPhotoView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		if (this.owner.fileUri != null) {
			if (this.owner.messageBound) {
				this.owner.listener.onUriSelected(this.owner.fileUri);
				this.owner.hide();
			}
		} else {
			ImageMessage message = (ImageMessage) this.owner.message.getContent();
			if (!TextUtils.isEmpty(message.getCaption())
					&& this.owner.loadedBitmap != null) {
				this.owner.saveToGallery(this.owner.loadedBitmap);
			}
		}

	}

	final PreViewPhotoView owner;
}
