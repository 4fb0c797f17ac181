/*
 * Caches the views of a chat list row with left and right icons, a bubble and a time text, plus
 * its adapter.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ChatViewHolderWithImages {
	View rootView;
	final ChatListAdapter adapter;
	ImageView leftIcon;
	ImageView rightIcon;
	View bubbleView;
	TextView timeText;

	ChatViewHolderWithImages(ChatListAdapter adapter) {
		this.adapter = adapter;
	}
}
