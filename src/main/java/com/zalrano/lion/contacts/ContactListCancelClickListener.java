/*
 * Cancel-button handler: when the fragment's b() is a MainActivity it switches to the "contact"
 * tab, and under any other host a click does nothing.
 */
package com.zalrano.lion.contacts;

import android.view.View;

import com.zalrano.lion.MainActivity;

class ContactListCancelClickListener implements android.view.View.OnClickListener {
    final ContactListFragment2 fragment;

    ContactListCancelClickListener( ContactListFragment2 fragment1 ) {
        fragment = fragment1;
    }

    public void onClick( View view ) {
        if( fragment.b() instanceof MainActivity ) {
            ((MainActivity) fragment.b()).switchTabByTag("contact");
        }
    }
}
