/*
 * Shows the purchase processing dialog for PurchaseDialogController on the UI thread. The dialog
 * is created once per controller and reused on later calls; PurchaseResultRunnable or
 * dismissDialogs closes it.
 */
package com.zalrano.lion.setting;

import android.app.ProgressDialog;

import com.hitalkphone.hitalk.R;

class ShowProgressRunnable implements Runnable {
    final PurchaseDialogController controller;

    ShowProgressRunnable(PurchaseDialogController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.progressDialog == null) {
            controller.progressDialog = new ProgressDialog(controller.activity);
            controller.progressDialog.setMessage(controller.activity.getString(R.string.fortumo_purchase_processing));
        }
        controller.progressDialog.show();
    }
}
