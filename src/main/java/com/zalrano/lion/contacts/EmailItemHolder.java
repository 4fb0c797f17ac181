/*
 * Holds the number and label TextViews of one email row for EmailListAdapter's view recycling.
 */
package com.zalrano.lion.contacts;

import android.widget.TextView;

class EmailItemHolder
{
    final EmailListAdapter adapter;
    TextView labelView;
    TextView numberView;

    EmailItemHolder(EmailListAdapter emaillistadapter)
    {
        adapter = emaillistadapter;
    }
}
