/*
 * Turns dial pad touches into keys. Each press maps the touch to a cell of the 4x3 grid,
 * highlights it, appends the key to the monitor and starts its tone. A long press on 0 swaps that
 * digit for a plus sign. DialPadView stops the tone and clears the highlight on release.
 */
package com.zalrano.lion.call;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DialPadGestureListener implements GestureDetector.OnGestureListener {
    final DialPadView view;

    DialPadGestureListener(DialPadView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Coordinates are scaled to 0..1 of the view size so they can be compared with rowBounds.
        float targetX = event.getX() / (float) this.view.getWidth();
        float targetY = event.getY() / (float) this.view.getHeight();

        // find the row (1-4) under the touch point
        int i;
        // The loop stops at the first of rows 1-3 whose bounds contain y, otherwise i ends at 4,
        // the bottom row. Example: y = 0.6 misses 0-0.25 and 0.25-0.5, then matches 0.5-0.75, so i
        // = 3.
        for (i = 1; i < 4 && (!(this.view.rowBounds[i - 1] <= targetY) || !(targetY <= this.view.rowBounds[i])); ++i) {
        }

        // Columns are thirds of the width: x = 0.5 gives (int)1.5 + 1 = 2, and x = 1.0 would give
        // 4, so it is clamped to 3.
        int c = (int) (targetX * 3.0F) + 1;
        if (c >= 4) {
            c = 3;
        }

        if (i <= 3) {
            // Rows 1-3 hold digits 1-9 in reading order: row 3, column 2 gives (3-1)*3 + 2 = 8.
            this.view.currentKey = Integer.toString((i - 1) * 3 + c);
        } else {
            switch (c) {
                case 1:
                    this.view.currentKey = "*";
                    break;
                case 2:
                    this.view.currentKey = "0";
                    break;
                case 3:
                    this.view.currentKey = "#";
            }
        }

        this.view.highlight.highlight(i, c);
        this.view.monitor.appendDigit(this.view.currentKey);
        // The tone code for the chosen key comes from keyCodes.
        DialPadView.toneGenerator.startTone(((Integer) this.view.keyCodes.get(this.view.currentKey)).intValue());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent move, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        float targetX = event.getX() / (float) this.view.getWidth();
        float targetY = event.getY() / (float) this.view.getHeight();

        int i;
        for (i = 1; i < 4 && (!(this.view.rowBounds[i - 1] <= targetY) || !(targetY <= this.view.rowBounds[i])); ++i) {
        }

        int c = (int) (targetX * 3.0F) + 1;
        if (c >= 4) {
            c = 3;
        }

        // long press on "0" replaces it with "+"
        if (i == 4 && c == 2) {
            // onDown already appended 0 for this same press, so that digit is deleted before the
            // plus is added.
            this.view.monitor.deleteDigit();
            this.view.monitor.appendDigit("+");
        }

    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }
}
