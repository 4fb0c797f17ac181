/*
 * Receives emoticon view events on behalf of a MessageButtonMenuView and forwards them as text
 * edits or sticker selections.
 */
package com.zalrano.lion.message;

import com.tormerio.emoticon.EmoticonGroupType;
import com.tormerio.emoticon.ui.EmoticonViewListener;
import com.tormerio.log.Logger2;

class EmoticonClickListener implements EmoticonViewListener {
	final MessageButtonMenuView menuView;

	EmoticonClickListener(MessageButtonMenuView menuView) {
		this.menuView = menuView;
	}

	@Override
	public void onDismissed() {
		this.menuView.deleteCharacter();
	}

	@Override
	public void onEmoticonSelected(EmoticonGroupType type, String tagText, Object relatedData) {
		Logger2.log("emoticon get clicked");
		// A non-null tag is inserted as text; sticker kinds without a tag go to the menu view's
		// emoticonClickListener, and other untagged selections are dropped.
		if(tagText != null) {
			this.menuView.insertText(tagText);
		} else if(type == EmoticonGroupType.STICKER || type == EmoticonGroupType.ANIMATED_STICKER) {
			this.menuView.emoticonClickListener.onEmoticonSelected(type, tagText, relatedData);
		}

	}
}
