/*
 * Caches one thread row's views so getView can reuse a recycled row through its tag without
 * searching the view tree again.
 */
package com.zalrano.lion.message;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ThreadViewHolder {
    public RelativeLayout itemBackground;
    public ImageView avatar;
    public TextView nameText;
    public TextView contentText;
    public TextView timeText;
    public TextView unreadText;

    final MessageThreadAdapter adapter;
    public ThreadViewHolder(MessageThreadAdapter a) {
        adapter =a;
    }
}
