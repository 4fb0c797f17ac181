/*
 * Handles the dialog's confirm button. It marks a credit query as pending on CreditsActivity and
 * then calls showVideo, so the flag is already set when showVideo runs.
 */
package com.zalrano.lion.setting;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CreditsActivity activity;

    ConfirmClickListener(CreditsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.pendingCreditQuery = true;
        this.activity.showVideo();
    }
}
