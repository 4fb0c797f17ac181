/*
 * View holder kept as a grid cell's tag, caching the avatar, name and badge views.
 */
package com.zalrano.lion.contacts;

import android.widget.ImageView;
import android.widget.TextView;

class FavoriteGridHolder {
    final FavoriteGridAdapter adapter;
    ImageView avatar;
    TextView nameView;
    ImageView badgeView;

    FavoriteGridHolder( FavoriteGridAdapter adapter1 ) {
        adapter = adapter1;
    }
}
