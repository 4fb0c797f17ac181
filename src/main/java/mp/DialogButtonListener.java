/*
 * Routes button clicks from dialog 5 to the next dialog. Dialog 5 is dismissed before the clicked
 * view's id is examined, so any click closes it.
 */
package mp;

import android.text.TextUtils;
import android.view.View;

/**
 * A reusable object which reacts to button clicks in dialog 5
 */
class DialogButtonListener implements View.OnClickListener {

    final MpActivity activity;

    DialogButtonListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog(5);
        switch (v.getId()) {
            // The checks run in this order: payment mode 4 with an action builder shows dialog 1;
            // otherwise any confirmation text or HTML shows dialog 7; only when there is neither
            // is dialog 3 shown and the payment state updated.
            case 4:
                if (activity.actionDialogBuilder != null && activity.service.getPaymentMode() == 4) {
                    activity.showDialog(1);
                } else if (!TextUtils.isEmpty(activity.service.getConfirmationText()) ||
                        !TextUtils.isEmpty(activity.service.getConfirmationHtml())) {
                    activity.showDialog(7);
                }
                else {
                    activity.showDialog(3);
                    activity.updatePaymentState();
                }
                break;
            // Ids other than 4 and 5 only leave dialog 5 dismissed.
            case 5:
                activity.showDialog(4);
                break;
        }
    }
}
