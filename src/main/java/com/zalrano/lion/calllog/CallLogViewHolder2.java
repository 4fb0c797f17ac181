/*
 * Holds the views of one history row along with the CallHistoryAdapter that built it; the
 * constructor sets only the adapter, so every view field is null until it is assigned.
 */
package com.zalrano.lion.calllog;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches a history row's views in the convertView tag.
 */
final class CallLogViewHolder2 {

    final CallHistoryAdapter adapter;
    ImageView typeIcon;
    TextView nameText;
    TextView numberText;
    ImageView avatarView;
    TextView timeText;
    RelativeLayout itemLayout;
    ImageView callTypeIcon;

    CallLogViewHolder2(CallHistoryAdapter callHistoryAdapter) {
        super();
        adapter = callHistoryAdapter;
    }
}
