/*
 * Handles a dialog button by clearing the activity's showNextVideoDialog flag, which
 * VideoResultRunnable sets after a successful video. It does nothing else.
 */
package com.zalrano.lion.setting;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final CreditsActivity activity;

    DismissDialogListener(CreditsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.showNextVideoDialog = false;
    }
}
