package com.zalrano.lion.contacts;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the list that opened the search with what is typed in the search box.
 */
class SearchTextWatcher implements TextWatcher {
    final ContactsFragment fragment;

    SearchTextWatcher(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No list is searched until showSearch has named one.
        if (fragment.filterable != null) {
            fragment.filterable.getFilter().filter(s.toString());
        }
    }
}
