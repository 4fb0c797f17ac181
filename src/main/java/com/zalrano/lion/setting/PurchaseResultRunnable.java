/*
 * Shows the outcome of a purchase once PurchaseDialogController.onFailure passes it a result code.
 * It first dismisses the processing dialog if that dialog is showing. It then chooses the text by
 * code and writes the current balance into the message. While the app is in the foreground the
 * text goes into an alert that replaces any result dialog still on screen; otherwise the 0 and 21
 * cases post a purchase notification instead.
 */
package com.zalrano.lion.setting;

import android.app.AlertDialog;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.LionUtils;
import com.zalrano.lion.NotificationHelper;

class PurchaseResultRunnable implements Runnable {
    final PurchaseDialogController controller;
    private final int resultCode;

    PurchaseResultRunnable(PurchaseDialogController controller2, int resultCode) {
        this.controller = controller2;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        Logger2.log("onPurchaseResult(), dismiss progress dialog!");
        if (controller.progressDialog != null && controller.progressDialog.isShowing()) {
            controller.progressDialog.dismiss();
        }

        // The result is shown as a dialog while the app is in front, otherwise as a notification
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity);
        String title;
        String message;
        // Code 0 uses the success title and message, 21 uses the app name and a failure message,
        // and 25, 600 and 2000 share one not-finished text. Any other code only closes the
        // progress dialog.
        switch (resultCode) {
            case 0:
                title = controller.activity.getString(R.string.fortumo_purchase_success_dialog_title);
                message = String.format(controller.activity.getString(R.string.fortumo_purchase_success_dialog_msg), CurrencyManager.peekInstance().getBalance());

                if (LionUtils.isAppInForeground(controller.activity)) {
                    builder.setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null);
                    // Only one result dialog is kept: a dialog that is still showing is dismissed
                    // before the new one is stored in resultDialog, so dismissDialogs can close it
                    // later.
                    if (controller.resultDialog != null && controller.resultDialog.isShowing()) {
                        controller.resultDialog.dismiss();
                    }
                    controller.resultDialog = builder.create();
                    controller.resultDialog.show();
                } else {
                    NotificationHelper.getInstance().updatePurchaseNotification(title, message);
                }
                break;
            case 21:
                title = controller.activity.getString(R.string.app_name);
                message = String.format(controller.activity.getString(R.string.fortumo_purchase_fail), CurrencyManager.peekInstance().getBalance());
                if (LionUtils.isAppInForeground(controller.activity)) {
                    // No title is set on this dialog; the title string is used only for the
                    // notification.
                    builder.setMessage(message).setPositiveButton(R.string.ok, null);
                    if (controller.resultDialog != null && controller.resultDialog.isShowing()) {
                        controller.resultDialog.dismiss();
                    }
                    controller.resultDialog = builder.create();
                    controller.resultDialog.show();
                } else {
                    NotificationHelper.getInstance().updatePurchaseNotification(title, message);
                }
                break;
            case 25:
            case 600:
            case 2000:
                // These codes show a dialog only in the foreground; in the background nothing is
                // shown or posted as a notification.
                if (LionUtils.isAppInForeground(controller.activity)) {
                    builder.setTitle(controller.activity.getString(R.string.fortumo_purchase_not_finish_title)).setMessage(String.format(controller.activity.getString(R.string.fortumo_purchase_not_finish_message), CurrencyManager.peekInstance().getBalance())).setPositiveButton(R.string.ok, null);
                    if (controller.resultDialog != null && controller.resultDialog.isShowing()) {
                        controller.resultDialog.dismiss();
                    }
                    controller.resultDialog = builder.create();
                    controller.resultDialog.show();
                }
                break;
        }
    }
}
