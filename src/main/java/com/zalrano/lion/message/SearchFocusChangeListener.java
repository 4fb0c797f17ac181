/*
 * Swaps the fragment's searchBoxLine image to the highlighted text-box drawable while the search
 * box has focus, and back to the plain one when it loses focus.
 */
package com.zalrano.lion.message;

import android.view.View;

import com.hitalkphone.hitalk.R;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
  final MessageThreadFragment fragment;

  SearchFocusChangeListener(MessageThreadFragment f) {
    fragment =f;
  }

  @Override public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      fragment.searchBoxLine.setImageResource(R.drawable.message_chat_text_box_highlighted);
    } else {
      fragment.searchBoxLine.setImageResource(R.drawable.message_chat_text_box);
    }
  }
}
