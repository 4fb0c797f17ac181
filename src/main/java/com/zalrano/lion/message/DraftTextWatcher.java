package com.zalrano.lion.message;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed text as the draft of the open chat: the contact id under the number key, the
 * text under the content key.
 */
class DraftTextWatcher implements TextWatcher {
    final ChatActivity activity;
    private final SharedPreferences.Editor editor;

    DraftTextWatcher(ChatActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void afterTextChanged(Editable s) {
        editor.putLong(activity.draftNumberKey, activity.contact.getId());
        editor.putString(activity.draftContentKey, s.toString());
        editor.commit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
