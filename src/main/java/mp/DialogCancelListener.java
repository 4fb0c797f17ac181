package mp;

import android.content.DialogInterface;

/**
 * A reusable listener which shows the given dialog again
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {

    final MpActivity activity;
    final int dialogId;

    DialogCancelListener(MpActivity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showDialog(dialogId);
    }
}
