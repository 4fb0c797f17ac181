/*
 * Builds and shows an AlertDialog for an action push and maps its buttons to the listener: 1 for
 * the action button, 0 for the others. The dialog is kept so dismiss can close it later.
 */
package com.tormerio.pushaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The alert of an action push: its title and text come from the push, with a close button and,
 * when the push carries an action, an action button.
 */
public class PushActionAlert implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private Activity activity;
    private PushActionAlertListener listener;
    private AlertDialog dialog;

    public void show(Activity activity, Bundle data, PushActionAlertListener listener) {
        this.activity = activity;
        this.listener = listener;
        String title = data.getString("title");
        if (title == null) {
            // Without a "title" in the push, the app's label is the title.
            title = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(PushActionActivity.getAlertText(data))
                .setOnCancelListener(this);
        // A push with a known action gets OK (action) and Cancel; any other push gets a single
        // neutral OK.
        if (PushActionActivity.hasAction(data)) {
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setNegativeButton(android.R.string.cancel, this);
        } else {
            builder.setNeutralButton(android.R.string.ok, this);
        }
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        // Only the positive button gives 1; negative and neutral both give 0.
        listener.onAlertButtonClicked(button == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Back or a touch outside cancels without a button press, so no listener call happens; a
        // PushActionActivity host records the alert as handled.
        if (activity instanceof PushActionActivity) {
            ((PushActionActivity) activity).dismissAlert();
        }
    }
}
