/*
 * Handles the search box's editor action by hiding the keyboard; no filtering happens here.
 */
package com.zalrano.lion.message;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
  private final InputMethodManager inputManager;
  final MessageThreadFragment fragment;

  SearchEditorActionListener(MessageThreadFragment f, InputMethodManager i) {
    fragment = f;
    this.inputManager = i;
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Matches the search action, a null event or any Enter key event; the null check comes first,
    // so getKeyCode is never called on null. Returning true consumes the action, and other actions
    // return false for default handling.
    if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null
            || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      if (this.inputManager != null) {
        this.inputManager.hideSoftInputFromWindow(fragment.searchBox.getWindowToken(), 0);
      }
      return true;
    }
    return false;
  }
}
