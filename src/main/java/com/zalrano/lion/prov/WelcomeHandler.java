/*
 * Handler for WelcomeActivity that acts only on message 1, the verification watchdog queued by
 * WelcomeContinueClickListener: it sets verifyInProgress, removes progress dialog 100 and shows
 * no-network dialog 102.
 */
package com.zalrano.lion.prov;

import android.os.Handler;
import android.os.Message;

class WelcomeHandler extends Handler {
    final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity welcomeActivity) {
        super();
        activity = welcomeActivity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            case 1:
                activity.verifyInProgress = true;
                activity.removeDialog(100);
                activity.showDialogOnUiThread(102);
                break;
        }
    }
}
