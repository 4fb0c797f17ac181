/*
 * Passes every touch on the view to ChatActivity's gestureDetector. Whether the touch is consumed
 * depends only on the detector's return value.
 */
package com.zalrano.lion.message;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class ChatTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    ChatTouchListener(ChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
