package mp;

import android.content.DialogInterface;

/**
 * An object which finishes the activity on cancel
 */
class FinishCancelListener implements DialogInterface.OnCancelListener {

    final MpActivity activity;

    FinishCancelListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
