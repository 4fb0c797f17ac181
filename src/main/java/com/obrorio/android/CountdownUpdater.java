/*
 * Positions and fills the countdown label of a video overlay, or blanks it when the countdown
 * should be hidden.
 */
package com.obrorio.android;

import android.graphics.Point;

class CountdownUpdater implements Runnable {
    final VideoOverlay owner;
    final boolean visible;
    final int time;
    final float x;
    final Point anchor;
    final float offset;

    CountdownUpdater(VideoOverlay owner, boolean visible, int time, float x, Point anchor, float offset) {
        super();
        this.owner = owner;
        this.visible = visible;
        this.time = time;
        this.x = x;
        this.anchor = anchor;
        this.offset = offset;
    }

    @Override
    public void run() {
        if (visible) {
            // The %time% placeholder takes the seconds value, so "Skip in %time%" with time 5
            // reads "Skip in 5".
            owner.countdownLabel.setText(owner.countdownText.replace("%time%", String.valueOf(time)));
            owner.countdownLabel.setX(x);
            // Puts the label's bottom edge offset pixels above the anchor: anchor.y 800, offset
            // 20, height 40 gives y 740.
            owner.countdownLabel.setY(anchor.y - offset - owner.countdownLabel.getHeight());
        } else {
            owner.countdownLabel.setText("");
        }
    }
}
