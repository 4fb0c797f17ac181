package com.zalrano.lion.message;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Switches the input bar between the voice button and the send button as text is typed.
 */
class InputTextWatcher implements TextWatcher {
    final MessageButtonMenuView menuView;

    InputTextWatcher(MessageButtonMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void afterTextChanged(Editable s) {
        menuView.updateSendButton(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
