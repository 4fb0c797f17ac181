/*
 * Shows the highlighted underline image while the search box has focus and the plain one
 * otherwise.
 */
package com.zalrano.lion.contacts;

import android.view.View;

import com.hitalkphone.hitalk.R;

class SearchFocusListener implements View.OnFocusChangeListener {
    final ContactsFragment contactsFragment;
    SearchFocusListener(ContactsFragment contactsFragment){
        super();
        this.contactsFragment = contactsFragment;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            contactsFragment.searchBoxLine.setImageResource(R.drawable.message_chat_text_box_highlighted);
        } else {
            contactsFragment.searchBoxLine.setImageResource(R.drawable.message_chat_text_box);
        }
    }
}
