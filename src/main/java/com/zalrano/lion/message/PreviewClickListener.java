/*
 * Closes the photo preview on click by calling the owner's hide.
 */
package com.zalrano.lion.message;

import android.view.View;

class PreviewClickListener implements View.OnClickListener {
	PreviewClickListener(PreViewPhotoView owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		this.owner.hide();
	}

	final PreViewPhotoView owner;
}
