package com.obrorio.android;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The controls drawn over a playing video: the countdown label (its text has a %time%
 * placeholder) and the skip button, hidden until it may be used.
 */
class VideoOverlay {
    final TextView countdownLabel;
    final String countdownText;
    final Button skipButton;

    VideoOverlay(Context context, String countdownText) {
        this.countdownText = countdownText;
        countdownLabel = new TextView(context);
        skipButton = new Button(context);
        skipButton.setVisibility(View.INVISIBLE);
    }
}
