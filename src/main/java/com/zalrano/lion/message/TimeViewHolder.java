/*
 * Holds a row's time text and its container, plus the owning ChatListAdapter.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.TextView;

final class TimeViewHolder {
    final ChatListAdapter adapter;
    View container;
    TextView timeText;

    TimeViewHolder(ChatListAdapter adapter) {
        this.adapter = adapter;
    }
}
