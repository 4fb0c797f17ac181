package com.zalrano.lion.setting;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contact list by the text typed in the search box.
 */
class SearchTextWatcher implements TextWatcher {
    final CallingRatesSelectActivity activity;

    SearchTextWatcher(CallingRatesSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The adapter exists once the contacts have loaded.
        if (activity.contactAdapter != null) {
            activity.contactAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
