/*
 * One-shot layout listener: after the keypad image's first global layout it inserts the key
 * highlight view at index 0 of the dial pad, so that view is drawn under the image.
 */
package com.zalrano.lion.call;

import android.view.ViewTreeObserver;

class KeypadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DialPadView view;

    KeypadLayoutListener(DialPadView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so the layout pass that addView starts does not run this again and add
        // the same child twice.
        this.view.keypadImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        this.view.addView(this.view.highlight, 0);
    }
}
