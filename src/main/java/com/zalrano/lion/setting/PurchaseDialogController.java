/*
 * Receives payment callbacks and moves all dialog work onto the UI thread of the activity it was
 * given. onSuccess only shows a processing dialog. The outcome arrives through onFailure, whose
 * code PurchaseResultRunnable reads, and that class treats code 0 as success.
 */
package com.zalrano.lion.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.api.PaymentCallback;

public class PurchaseDialogController implements PaymentCallback {
    ProgressDialog progressDialog;
    Dialog resultDialog;
    Activity activity;

    public PurchaseDialogController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Logger2.log("purchaseSuccessed()  progress bar is showing");
        if (activity != null) {
            activity.runOnUiThread(new ShowProgressRunnable(this));
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        if (activity != null) {
            activity.runOnUiThread(new PurchaseResultRunnable(this,errorCode));
        }
    }

    public void dismissDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        // Clearing the activity makes later callbacks post nothing, because both callbacks check
        // it for null first.
        activity = null;
    }



}
