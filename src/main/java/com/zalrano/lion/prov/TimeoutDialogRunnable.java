/*
 * Each run builds and shows a new timeout alert on SMSVerifyActivity, separate from managed dialog
 * 104. Its OK button goes through TimeoutDialogClickListener.
 */
package com.zalrano.lion.prov;

import android.app.AlertDialog;

import com.hitalkphone.hitalk.R;

class TimeoutDialogRunnable implements Runnable {
    final SMSVerifyActivity activity;

    TimeoutDialogRunnable(SMSVerifyActivity sMSVerifyActivity) {
        super();
        activity = sMSVerifyActivity;
    }

    public void run() {
        new AlertDialog.Builder(activity).setMessage(R.string.verify_verification_timeout).setPositiveButton(R.string.ok, new TimeoutDialogClickListener(this)).show();
    }
}
