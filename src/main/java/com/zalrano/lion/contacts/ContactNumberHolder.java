/*
 * View holder stored as a row's tag, so getView binds the number, label and message area without
 * repeating view lookups.
 */
package com.zalrano.lion.contacts;

import android.widget.RelativeLayout;
import android.widget.TextView;

class ContactNumberHolder {
    final ContactNumberAdapter adapter;

    TextView numberView;
    TextView labelView;
    RelativeLayout messageArea;

    ContactNumberHolder( ContactNumberAdapter contactnumberadapter ) {
        adapter = contactnumberadapter;
    }
}
