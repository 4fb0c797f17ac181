/*
 * Runs on a background thread and feeds SMSVerifyActivity.refreshCountDown the values 60 down to
 * 1. It then resets the display to 60 and sends empty message 0 to the activity's handler.
 */
package com.zalrano.lion.prov;

class CountdownRunnable implements Runnable {
    final SMSVerifyActivity activity;
    private int secondsLeft;

    CountdownRunnable(SMSVerifyActivity sMSVerifyActivity) {
        super();
        activity = sMSVerifyActivity;
        secondsLeft = 60;
    }

    /**
     * Blocks its thread for about 61 seconds: 2 s after 60, then 1 s after each of 59 to 1. An
     * interruption is logged and the countdown continues.
     */
    public void run() {
        // The first value stays shown for two seconds, every following one for a second.
        activity.refreshCountDown(secondsLeft--);
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while (secondsLeft > 0) {
            activity.refreshCountDown(secondsLeft--);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        activity.refreshCountDown(60);
        activity.handler.sendEmptyMessage(0);
    }
}
