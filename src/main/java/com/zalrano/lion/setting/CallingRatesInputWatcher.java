/*
 * Runs after every edit of the watched text and updates the activity's getRateButton; the other
 * two callbacks do nothing.
 */
package com.zalrano.lion.setting;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Enables the rate button only while the number box holds text.
 */
class CallingRatesInputWatcher implements TextWatcher {
    final CallingRatesActivity activity;

    CallingRatesInputWatcher(CallingRatesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty is true only for null or length 0, so a single space still enables the
        // button.
        activity.getRateButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
