/*
 * Holds a message row's status and retry icons and their container, plus the owning
 * ChatListAdapter.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.ImageView;

final class StatusViewHolder {
    final ChatListAdapter adapter;
    View container;
    ImageView retryIcon;
    ImageView statusIcon;

    StatusViewHolder(ChatListAdapter adapter) {
        this.adapter = adapter;
    }
}
