/*
 * Timer step shared with RepeatTouchListener. Each run first reposts itself after the owner's
 * repeatInterval and then fires the click listener on the touched view. Because it reposts itself,
 * clicks keep coming until the owner removes the callback.
 */
package com.tormerio.emoticon.view;

class RepeatRunnable implements Runnable {

    final RepeatTouchListener owner;

    RepeatRunnable(final RepeatTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.postDelayed(this, owner.repeatInterval);
        owner.clickListener.onClick(owner.touchedView);
    }
}
