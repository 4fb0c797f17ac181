package com.zalrano.lion.message;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchOpenClickListener implements View.OnClickListener {
  final MessageThreadFragment fragment;
  private final InputMethodManager inputManager;

  SearchOpenClickListener(MessageThreadFragment f, InputMethodManager i) {
    fragment =f;
    this.inputManager = i;
  }

  /**
   * Clearing focus before requesting it makes the focus listener fire again even if the box
   * already had focus.
   */
  @Override public void onClick(View v) {
    fragment.searchArea.setVisibility(View.VISIBLE);
    fragment.searchBox.clearFocus();
    fragment.searchBox.requestFocus();
    // Shows the keyboard for the search box; if it is already showing, it stays shown.
    this.inputManager.showSoftInput(fragment.searchBox, 0);
  }
}
