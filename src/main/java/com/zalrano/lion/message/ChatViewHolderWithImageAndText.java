/*
 * Caches the views of a chat list row with an image, a status icon and a text, plus its owning
 * adapter.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ChatViewHolderWithImageAndText {
	View rootView;
	final ChatListAdapter adapter;
	ImageView imageView;
	ImageView statusIcon;
	TextView textView;

	ChatViewHolderWithImageAndText(ChatListAdapter adapter) {
		this.adapter = adapter;
	}
}
