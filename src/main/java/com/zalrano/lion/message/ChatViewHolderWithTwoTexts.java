/*
 * Caches the views of a chat list row with a title, a subtitle and an icon, plus its owning
 * adapter.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ChatViewHolderWithTwoTexts {
	View rootView;
	final ChatListAdapter adapter;
	TextView subtitleText;
	ImageView iconView;
	TextView titleText;

	ChatViewHolderWithTwoTexts(ChatListAdapter adapter) {
		this.adapter = adapter;
	}
}
