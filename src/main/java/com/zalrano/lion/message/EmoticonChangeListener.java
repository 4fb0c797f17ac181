/*
 * Page-change listener for the emoticon pager; it keeps a reference to its menu view but ignores
 * every page change.
 */
package com.zalrano.lion.message;

import com.tormerio.emoticon.ui.EmoticonPage;
import com.tormerio.emoticon.ui.PageChangeListener;

class EmoticonChangeListener implements PageChangeListener {
	final MessageButtonMenuView menuView;

	EmoticonChangeListener(MessageButtonMenuView menuView) {
		this.menuView = menuView;
	}

	@Override
	public void onPageChanged(EmoticonPage oldPage, EmoticonPage newPage) {
	}
}
