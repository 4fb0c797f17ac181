package mp;

import android.content.DialogInterface;

/**
 * A reusable listener which shows dialog 2 when canceled
 */
class RetryCancelListener implements DialogInterface.OnCancelListener {

    final MpActivity activity;

    RetryCancelListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showDialog(2);
    }
}
