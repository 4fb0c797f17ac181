/*
 * OK handler for the timeout alert: restarts provisioning in ProvisionActivity with the current
 * phone number as the number extra and finishes the SMS verify screen.
 */
package com.zalrano.lion.prov;

import android.content.DialogInterface;
import android.content.Intent;

class TimeoutDialogClickListener implements DialogInterface.OnClickListener {
    final TimeoutDialogRunnable runnable;

    TimeoutDialogClickListener(TimeoutDialogRunnable timeoutDialogRunnable) {
        super();
        runnable = timeoutDialogRunnable;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(runnable.activity, ProvisionActivity.class);
        intent.putExtra("number", runnable.activity.phoneNumber);
        runnable.activity.startActivity(intent);
        runnable.activity.finish();
    }
}
