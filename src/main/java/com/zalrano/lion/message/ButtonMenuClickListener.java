package com.zalrano.lion.message;

import android.view.View;

class ButtonMenuClickListener implements View.OnClickListener {
	final MessageButtonMenuView menuView;

	ButtonMenuClickListener(MessageButtonMenuView menuView) {
		this.menuView = menuView;
	}
	/**
	 * Cancels the pending panel task and hides the emoticon and extension keyboards if they are showing
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// The pending delayed layout change is cancelled first, so it cannot reapply after the
		// keyboards are hidden.
		EmoticonPanelBase.cancelPendingHide();
		if(this.menuView.isEmoticonKeyboardShown()) {
			this.menuView.hideEmoticonKeyboard(true);
		}

		if(this.menuView.isExtendsKeyboardShown()) {
			this.menuView.hideExtendsKeyboard(true);
		}

	}
}
