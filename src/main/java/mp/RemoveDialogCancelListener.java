package mp;

import android.content.DialogInterface;

/**
 * An object which removes previously shown dialog when it is canceled
 */
class RemoveDialogCancelListener implements DialogInterface.OnCancelListener {


    final MpActivity activity;

    RemoveDialogCancelListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(16);
    }
}
