/*
 * Shows the overlay's skip button and places it at a fixed y, with its right edge offsetX left of
 * the anchor.
 */
package com.obrorio.android;

import android.graphics.Point;
import android.view.View;

class PositionViewRunnable implements Runnable {
    final VideoOverlay owner;
    final Point anchor;
    final float offsetX;
    final float y;

    PositionViewRunnable(VideoOverlay owner, Point anchor, float offsetX, float y) {
        super();
        this.owner = owner;
        this.anchor = anchor;
        this.offsetX = offsetX;
        this.y = y;
    }

    @Override
    public void run() {
        owner.skipButton.setVisibility(View.VISIBLE);
        // Subtracting the width right-aligns the button: anchor.x 1000, offsetX 16, width 120
        // gives x 864.
        owner.skipButton.setX(anchor.x - offsetX - owner.skipButton.getWidth());
        owner.skipButton.setY(y);
    }
}
