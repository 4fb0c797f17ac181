/*
 * Restarts the resend wait on SMSVerifyActivity: disables resend first, then starts the countdown.
 */
package com.zalrano.lion.prov;

class RetryVerifyRunnable implements Runnable {
    final SMSVerifyActivity activity;

    RetryVerifyRunnable(SMSVerifyActivity sMSVerifyActivity) {
        super();
        activity = sMSVerifyActivity;
    }

    public void run() {
        activity.disableResend();
        activity.startCountDown();
    }
}
