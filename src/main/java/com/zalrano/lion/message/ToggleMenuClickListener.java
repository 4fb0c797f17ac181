/*
 * Forwards every click to menuView.toggleEmoticonKeyboard; the clicked view is ignored.
 */
package com.zalrano.lion.message;

import android.view.View;

/**
 * Toggles the presence of emoticon panel
 */
class ToggleMenuClickListener implements View.OnClickListener {
	final MessageButtonMenuView menuView;

	ToggleMenuClickListener(MessageButtonMenuView menuView) {
		this.menuView = menuView;
	}

	@Override
	public void onClick(View view) {
		this.menuView.toggleEmoticonKeyboard();
	}
}
