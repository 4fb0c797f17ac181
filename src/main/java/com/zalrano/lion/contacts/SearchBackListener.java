/*
 * Closes the search bar: hides it, allows swiping again, clears the query and hides the soft
 * keyboard.
 */
package com.zalrano.lion.contacts;

import android.view.View;

class SearchBackListener implements View.OnClickListener {
    final ContactsFragment contactsFragment;
    SearchBackListener(ContactsFragment contactsFragment){
        super();
        this.contactsFragment = contactsFragment;
    }
    @Override
    public void onClick(View v) {
        contactsFragment.searchArea.setVisibility(View.GONE);
        contactsFragment.viewPager.setSwipeable(true);
        contactsFragment.searchBox.setText("");
        contactsFragment.inputMethodManager.hideSoftInputFromWindow(
                v.getWindowToken(), 0);
    }
}
