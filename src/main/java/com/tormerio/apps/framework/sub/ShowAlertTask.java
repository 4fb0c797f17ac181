/*
 * Runnable posted to the UI thread to show the alert manager's pending alert.
 */
package com.tormerio.apps.framework.sub;

import com.tormerio.alert.AlertManager;

class ShowAlertTask implements Runnable {

    @Override
    public void run() {
        AlertManager.getInstance().showPendingAlert();
    }
}
