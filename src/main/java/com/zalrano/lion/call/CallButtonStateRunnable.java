/*
 * Applies a presence status to the first-call screen's call button, label and icon. It changes
 * views, so it has to run on the UI thread.
 */
package com.zalrano.lion.call;

import android.graphics.Color;
import android.view.View;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.PresenceStatus;

class CallButtonStateRunnable implements Runnable {
    final FirstCallActivity activity;
    private final PresenceStatus state;

    CallButtonStateRunnable(FirstCallActivity activity, PresenceStatus state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void run() {
        // Every status other than ONLINE shows the connecting label in its own colour, disables
        // the button and removes the icon from layout.
        if (state != PresenceStatus.ONLINE) {
            activity.callButton.setEnabled(false);
            activity.callText.setTextColor(activity.getResources().getColor(R.color.first_call_connecting));
            activity.callText.setText(R.string.firstcall_connecting);
            activity.callIcon.setVisibility(View.GONE);
            return;
        }
        // Only ONLINE re-enables the button and shows the call-now label in white with the icon.
        activity.callButton.setEnabled(true);
        activity.callText.setTextColor(Color.WHITE);
        activity.callText.setText(R.string.firstcall_call_now);
        activity.callIcon.setVisibility(View.VISIBLE);
    }
}
