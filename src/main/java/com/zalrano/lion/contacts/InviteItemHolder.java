/*
 * Caches the label and number TextViews of one address row in InviteDialogAdapter.
 */
package com.zalrano.lion.contacts;

import android.widget.TextView;

class InviteItemHolder
{
    final InviteDialogAdapter adapter;
    TextView labelView;
    TextView numberView;

    InviteItemHolder(InviteDialogAdapter invitedialogadapter)
    {
        adapter = invitedialogadapter;
    }
}
