/*
 * When the user cancels form dialog 1, the form is thrown away and sendPayment runs.
 */
package mp;

import android.content.DialogInterface;

/**
 * Canceling the server-driven form cancels the payment.
 */
class ActionCancelListener implements DialogInterface.OnCancelListener {

    final MpActivity activity;

    ActionCancelListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Unlike a dismiss, removeDialog drops the cached form, so the next showDialog(1) builds
        // it anew.
        activity.removeDialog(1);
        activity.sendPayment();
    }
}
