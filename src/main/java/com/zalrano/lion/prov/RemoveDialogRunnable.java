/*
 * When run, removes SMSVerifyActivity's dialog 100, the progress spinner built by
 * BaseVerifyActivity.
 */
package com.zalrano.lion.prov;

class RemoveDialogRunnable
        implements Runnable {
    final SMSVerifyActivity activity;

    RemoveDialogRunnable(SMSVerifyActivity sMSVerifyActivity) {
        super();
        activity = sMSVerifyActivity;
    }

    public void run() {
        activity.removeDialog(100);
    }
}
