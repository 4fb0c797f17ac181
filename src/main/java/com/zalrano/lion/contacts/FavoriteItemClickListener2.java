/*
 * Handles a tap in ContactListFragment2, using the position as the adapter index with no offset.
 * Under MainActivity it marks the contact hidden and returns to the "contact" tab. Under
 * CallingContactActivity it opens ContactInfo read-only with the contact. Any other host ignores
 * the tap.
 */
package com.zalrano.lion.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalrano.lion.MainActivity;
import com.zalrano.lion.call.CallingContactActivity;
import com.belrino.tiger.api.IContactBase;

class FavoriteItemClickListener2 implements android.widget.AdapterView.OnItemClickListener {
    final ContactListFragment2 fragment;

    FavoriteItemClickListener2( ContactListFragment2 fragment1 ) {
        fragment = fragment1;
    }

    public void onItemClick( AdapterView adapterview, View view, int i, long l ) {
        IContactBase icontactbase = (IContactBase) fragment.adapter.getItem(i);
        if( fragment.b() instanceof MainActivity ) {
            icontactbase.setHidden(true);
            ((MainActivity) fragment.b()).switchTabByTag("contact");
        } else if( fragment.b() instanceof CallingContactActivity ) {
            Intent intent = new Intent(fragment.b(), ContactInfo.class);
            intent.putExtra("read_only", true);
            intent.putExtra("contact", icontactbase);
            fragment.a(intent);
        }
    }
}
