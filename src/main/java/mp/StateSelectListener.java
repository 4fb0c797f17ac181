/*
 * Stores the state picked in a list dialog as the "__state__" parameter of the action dialog
 * builder, after dismissing the dialog.
 */
package mp;

import android.content.DialogInterface;

import mp.billing.CardState;

/**
 * An object which stores the selected state value
 */
class StateSelectListener implements DialogInterface.OnClickListener {

    final MpActivity activity;

    StateSelectListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        if (activity.actionDialogBuilder != null) {

            String state = "";
            // Position 0 stores an empty code, and position n stores CardState.all()[n - 1].
            if (which > 0) {
                state = CardState.all()[which - 1].code;
            }

            activity.actionDialogBuilder.putParam("__state__", state);
        }
    }

}
