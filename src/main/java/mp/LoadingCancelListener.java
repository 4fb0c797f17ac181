package mp;

import android.content.DialogInterface;

/**
 * Canceling the loading dialog gives up the payment before it began.
 */
class LoadingCancelListener implements DialogInterface.OnCancelListener {

    final MpActivity activity;

    LoadingCancelListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finishWithCancel();
    }
}
