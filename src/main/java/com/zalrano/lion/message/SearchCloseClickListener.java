/*
 * Closes the search area: hides it, drops the box's focus and asks the input method to hide the
 * keyboard.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchCloseClickListener implements View.OnClickListener {
  private final InputMethodManager inputManager;
  final MessageThreadFragment fragment;

  SearchCloseClickListener(MessageThreadFragment f, InputMethodManager i) {
    fragment =f;
    this.inputManager = i;
  }

  /**
   * The search text itself is not cleared here.
   */
  @Override public void onClick(View v) {
    fragment.searchArea.setVisibility(View.GONE);
    fragment.searchBox.clearFocus();
    this.inputManager.hideSoftInputFromWindow(fragment.searchBox.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
  }
}
