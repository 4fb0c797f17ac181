/*
 * Gesture callbacks for the chat screen that act on flings only. A fling with positive vertical
 * velocity hides the soft keyboard and consumes the event.
 */
package com.zalrano.lion.message;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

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
        // Screen y grows downward, so positive velocityY is a downward fling; an upward fling is
        // left unconsumed.
        if (velocityY > 0) {
            // The focused view supplies the window token, or the decor view when nothing has focus.
            View focus = activity.getCurrentFocus();
            if (focus == null) {
                focus = activity.getWindow().getDecorView();
            }
            activity.hideSoftKeyboard(focus.getWindowToken());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Long presses, scrolls, press feedback and single taps are ignored, and the boolean callbacks
     * return false so those events stay unconsumed.
     */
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
