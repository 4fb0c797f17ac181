/*
 * Follows focus on the message input: swaps the text box image and, when focus is lost, collapses
 * both the extension and emoticon keyboards.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.ImageView;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;

/**
 * This class changes the picture of text box when focus is granted
 */
class InputFocusChangeListener implements View.OnFocusChangeListener {
	final MessageButtonMenuView menuView;
	private final ImageView textBox;

	InputFocusChangeListener(MessageButtonMenuView menuView, ImageView textBox) {
		this.menuView = menuView;
		this.textBox = textBox;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// This default image is the one shown once focus is lost.
		int textBoxPicture = R.drawable.message_chat_text_box;
		if(hasFocus) {
			if(hasFocus) {
				textBoxPicture = R.drawable.message_chat_text_box_highlighted;
			}

			this.textBox.setImageResource(textBoxPicture);
		} else {
			this.textBox.setImageResource(textBoxPicture);
			this.menuView.hideExtendsKeyboard(false);
			this.menuView.hideEmoticonKeyboard(false);
			Logger2.log("calling on foucus,hide false here");
		}

	}
}
