/*
 * UI-thread handling of SMS errors from BaseVerifyActivity: removes progress dialog 100, then
 * shows no-network dialog 102.
 */
package com.zalrano.lion.prov;

import com.belrino.tiger.api.SmsError;

class VerifyErrorRunnable implements Runnable {
    final BaseVerifyActivity activity;
    private final SmsError error;

    VerifyErrorRunnable(BaseVerifyActivity baseVerifyActivity, SmsError smsError) {
        super();
        activity = baseVerifyActivity;
        error = smsError;
    }

    public void run() {
        activity.removeDialog(100);
        // Every SmsError value, whether NETWORK_ERROR, FAILED or any other, leads to dialog 102; a
        // null error throws a NullPointerException at the switch.
        switch (error) {
            default:
                activity.showDialogOnUiThread(102);
                break;
            case NETWORK_ERROR:
            case FAILED:
                activity.showDialogOnUiThread(102);
                break;
        }
    }
}
