/*
 * Press-and-hold repeater. On press it fires the click once and schedules RepeatRunnable after
 * initialDelay, and the runnable then repeats every repeatInterval until release or cancel removes
 * it. handler, repeatInterval, clickListener and touchedView are package-private so the runnable
 * can read them. The Handler binds to the constructing thread's Looper, so the listener must be
 * created on a thread that has one.
 */
package com.tormerio.emoticon.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {
    final int repeatInterval;
    final View.OnClickListener clickListener;
    private Runnable repeatRunnable = new RepeatRunnable(this);
    private int initialDelay;
    Handler handler = new Handler();
    View touchedView;

    /**
     * Rejects a null listener and negative timings. Zero is accepted, and a zero repeatInterval
     * reposts with no delay.
     */
    public RepeatTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        if (initialDelay < 0 || repeatInterval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing first ensures a second press never leaves two repeat chains running.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);
                touchedView = view;
                clickListener.onClick(view);
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(repeatRunnable);
                touchedView = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                touchedView = null;
                break;
        }
        // Returning false leaves the event unconsumed, so the view still handles it itself, for
        // example for its pressed-state background.
        return false;
    }

}
