/*
 * Caches the child views of one contact row, so ContactsAdapter.getView can rebind a recycled row
 * without calling findViewById again.
 */
package com.zalrano.lion.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder
{
    final ContactsAdapter adapter;
    ImageView avatar;
    View divider;
    TextView initialLetter;
    View initialTagContainer;
    TextView nameText;
    ImageView lionBadge;

    ContactViewHolder(ContactsAdapter contactsadapter)
    {
        adapter = contactsadapter;
    }
}
