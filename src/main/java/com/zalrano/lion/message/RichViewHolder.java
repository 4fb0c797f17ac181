/*
 * Holds the view references of a rich message row, including its own time text. It also keeps its
 * owning ChatListAdapter; the views are assigned outside this class.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class RichViewHolder {
    final ChatListAdapter adapter;
    View bubble;
    TextView contentText;
    View container;
    View footer;
    ImageView leftIcon;
    ImageView rightIcon;
    TextView timeText;

    RichViewHolder(ChatListAdapter adapter) {
        this.adapter = adapter;
    }
}
