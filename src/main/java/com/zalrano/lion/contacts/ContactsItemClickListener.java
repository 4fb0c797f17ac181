/*
 * Opens ContactInfo for the tapped contact of a ContactListFragment, passing it as the "contact"
 * extra.
 */
package com.zalrano.lion.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belrino.tiger.api.IContactBase;

class ContactsItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {
    final ContactListFragment fragment;

    ContactsItemClickListener( ContactListFragment contactlistfragment ) {
        fragment = contactlistfragment;
    }

    public void onItemClick( AdapterView adapterview, View view, int i, long l ) {
        // List positions run one ahead of adapter items: position 0 opens nothing, and position 3
        // opens item 2.
        if( i > 0 ) {
            IContactBase icontactbase = (IContactBase) fragment.contactAdapter.getItem(i - 1);
            Intent intent = new Intent(fragment.b(), ContactInfo.class);
            intent.putExtra("contact", icontactbase);
            fragment.a(intent);
        }
    }
}
