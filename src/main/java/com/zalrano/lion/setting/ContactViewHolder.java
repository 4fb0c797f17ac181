/*
 * Caches the avatar, name, number and divider views of one contact row in the row's tag, so
 * getView and ContactSelectListener avoid repeated lookups.
 */
package com.zalrano.lion.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ContactViewHolder {
    final ContactSectionAdapter adapter;
    ImageView avatar;
    TextView name;
    TextView data;
    View divider;

    public ContactViewHolder(ContactSectionAdapter adapter)
    {
        this.adapter = adapter;
    }
}
