/*
 * On any touch, takes focus off the chat's message input and asks the input method manager to hide
 * the soft keyboard.
 */
package com.zalrano.lion.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TouchHideKeyboardListener implements View.OnTouchListener {

    final ChatActivity activity;

    TouchHideKeyboardListener(ChatActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        activity.smsEditText.clearFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.smsEditText.getWindowToken(), 0);

        // Returning false leaves the touch unconsumed, so the touched view still gets it for its
        // own handling, such as scrolling.
        return false;
    }

}
