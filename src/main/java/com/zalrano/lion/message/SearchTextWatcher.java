package com.zalrano.lion.message;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the thread list by the text typed in the search box.
 */
class SearchTextWatcher implements TextWatcher {
    final MessageThreadFragment fragment;

    SearchTextWatcher(MessageThreadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The list follows the search box; the adapter exists once the view is created.
        if (fragment.adapter != null) {
            fragment.adapter.getFilter().filter(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
