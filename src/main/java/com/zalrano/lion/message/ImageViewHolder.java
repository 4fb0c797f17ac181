/*
 * Holds the view references of an image message row, plus its owning ChatListAdapter; the views
 * are assigned outside this class.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.ImageView;

final class ImageViewHolder {
    final ChatListAdapter adapter;
    View captionView;
    ImageView imageView;

    View imageContainer;
    ImageView overlayIcon;

    ImageViewHolder(ChatListAdapter adapter) {
        this.adapter = adapter;
    }
}
