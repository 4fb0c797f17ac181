/*
 * Caches the root view and single text view of a chat list row, plus its adapter.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.TextView;

final class ChatViewHolderWithText {
	View rootView;
	final ChatListAdapter adapter;
	TextView textView;

	ChatViewHolderWithText(ChatListAdapter adapter) {
		this.adapter = adapter;
	}
}
