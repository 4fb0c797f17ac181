/*
 * Shows WelcomeActivity's no-network dialog 102; showDialogOnUiThread skips it if the activity is
 * finishing.
 */
package com.zalrano.lion.prov;

class ShowNoNetworkRunnable implements Runnable {
    final WelcomeActivity activity;

    ShowNoNetworkRunnable(WelcomeActivity welcomeActivity) {
        super();
        activity = welcomeActivity;
    }

    public void run() {
        activity.showDialogOnUiThread(102);
    }
}
