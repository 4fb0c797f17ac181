/*
 * Hangs up the call manager's current session on click; with no manager or no session the click
 * does nothing.
 */
package com.zalrano.lion.call;

import android.view.View;

class HangUpClickListener implements View.OnClickListener {
    final CallActivity activity;

    HangUpClickListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.callManager != null && activity.callManager.getCurrentSession() != null) {
            activity.callManager.getCurrentSession().hangUp();
        }
    }
}
