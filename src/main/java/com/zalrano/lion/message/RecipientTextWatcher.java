package com.zalrano.lion.message;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the recipient list by the name or number typed in the recipient box.
 */
class RecipientTextWatcher implements TextWatcher {
    final MessageToActivity activity;

    RecipientTextWatcher(MessageToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The list follows the recipient box; the adapter exists once the contacts have loaded.
        if (activity.contactListAdapter != null) {
            activity.contactListAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
