package mp;

import android.content.DialogInterface;

/**
 * Accepting the server-driven form (dialog 1) hands its values to MpService, whose processor is
 * waiting for them, and shows the processing dialog.
 */
class ActionOkListener implements DialogInterface.OnClickListener {

    final MpActivity activity;

    ActionOkListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(1);
        activity.showDialog(3);
        if (activity.boundService != null) {
            activity.boundService.applyParams(activity.actionDialogBuilder.getParams());
        }
    }
}
