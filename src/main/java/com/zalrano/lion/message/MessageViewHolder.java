/*
 * Holds the view references of a plain message row: bubble, text, footer, container and side
 * icons. It also keeps its owning ChatListAdapter; the views are assigned outside this class.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class MessageViewHolder {
    final ChatListAdapter adapter;
    View bubble;
    TextView contentText;
    View footer;
    ImageView leftIcon;
    View container;
    ImageView rightIcon;

    MessageViewHolder(ChatListAdapter adapter) {
        this.adapter = adapter;
    }
}
