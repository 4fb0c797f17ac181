/*
 * Click listener on an EmoticonButton's layout that forwards each click to the button's current
 * clickListener, and ignores clicks while that listener is null.
 */
package com.tormerio.emoticon.ui;

import android.view.View;

class ButtonClickRelay implements View.OnClickListener {

    final EmoticonButton owner;

    ButtonClickRelay(final EmoticonButton owner) {
        this.owner = owner;
    }

    public void onClick(final View v) {
        // The listener is read at click time, so one set after construction still takes effect.
        if (this.owner.clickListener != null) {
            this.owner.clickListener.onClick(v);
        }
    }
}
