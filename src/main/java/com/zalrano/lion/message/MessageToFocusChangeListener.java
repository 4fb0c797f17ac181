/*
 * Swaps the activity's searchBox image between the highlighted and plain text-box drawables as the
 * watched view gains or loses focus.
 */
package com.zalrano.lion.message;

import android.view.View;

import com.hitalkphone.hitalk.R;

class MessageToFocusChangeListener implements View.OnFocusChangeListener {
  final MessageToActivity activity;

  MessageToFocusChangeListener(MessageToActivity f) {
    super();

    activity = f;
  }

  @Override public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      activity.searchBox.setImageResource(R.drawable.message_chat_text_box_highlighted);
    } else {
      activity.searchBox.setImageResource(R.drawable.message_chat_text_box);
    }
  }
}
