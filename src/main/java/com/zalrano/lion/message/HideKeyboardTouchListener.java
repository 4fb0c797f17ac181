/*
 * Clears focus from both the message and recipient inputs on any touch of the view it is attached
 * to.
 */
package com.zalrano.lion.message;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class HideKeyboardTouchListener implements View.OnTouchListener {
  final MessageToActivity activity;

  HideKeyboardTouchListener(MessageToActivity f) {
    super();

    activity = f;
  }

  @SuppressLint("ClickableViewAccessibility") @Override public boolean onTouch(View v, MotionEvent event) {
    activity.messageInput.clearFocus();
    activity.recipientInput.clearFocus();
    // Returning false leaves the touch unconsumed, so the view still handles it as usual.
    return false;
  }
}
