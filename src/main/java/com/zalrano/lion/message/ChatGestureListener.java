package com.zalrano.lion.message;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Only a downward fling acts: it hides the keyboard and consumes the event. All other gestures
 * return false and are left to other handlers.
 */
class ChatGestureListener implements GestureDetector.OnGestureListener {
    final ChatActivity activity;

    ChatGestureListener(ChatActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        if (velocityY > 0) {
            // A focused view is required for its window token.
            activity.hideSoftKeyboard(activity.getCurrentFocus().getWindowToken());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
