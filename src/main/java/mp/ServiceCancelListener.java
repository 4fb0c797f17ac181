/*
 * On cancel, shows dialog 1 only when the activity has a service, an action dialog builder and
 * payment mode 4; in every other case it shows dialog 2.
 */
package mp;

import android.content.DialogInterface;

/**
 * An object which reacts to cancel dialog action
 */
class ServiceCancelListener implements DialogInterface.OnCancelListener {

    final MpActivity activity;

    ServiceCancelListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.service != null &&
            activity.actionDialogBuilder != null &&
            activity.service.getPaymentMode() == 4) {
            activity.showDialog(1);
        } else {
            activity.showDialog(2);
        }
    }
}
