/*
 * Treats the search action, an Enter key, or any action without a key event as a submit, hiding
 * the keyboard and reporting it handled.
 */
package com.zalrano.lion.contacts;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final ContactsFragment contactsFragment;
    SearchEditorActionListener(ContactsFragment contactsFragment){
        super();
        this.contactsFragment = contactsFragment;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean process = false;
        // IME actions arrive with a null event, so any IME action passes this test.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || event == null
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (contactsFragment.inputMethodManager != null) {
                contactsFragment.inputMethodManager.hideSoftInputFromWindow(
                        contactsFragment.searchBox.getWindowToken(), 0);
            }
            process = true;
        }
        // Returning false leaves other keys to the default handling.
        return process;
    }
}
