/*
 * Routes button clicks from dialog 4. It dismisses dialog 4 first; id 6 then opens dialog 5, and
 * id 4 picks the next step.
 */
package mp;

import android.text.TextUtils;
import android.view.View;

/**
 * An object which reacts to button clicks in dialog 4
 */
class PaymentButtonListener implements View.OnClickListener {

    final MpActivity activity;

    PaymentButtonListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog(4);
        switch (v.getId()) {
            case 4:
                // Confirmation text or HTML is checked before the action-builder test, the reverse
                // of the dialog 5 handler. For example, mode 4 with a builder and confirmation
                // text shows dialog 7 here.
                if (!TextUtils.isEmpty(activity.service.getConfirmationText()) || ! TextUtils.isEmpty(activity.service.getConfirmationHtml())) {
                    activity.showDialog(7);
                } else if (activity.actionDialogBuilder == null || activity.service.getPaymentMode() != 4) {
                    activity.showDialog(3);
                    activity.updatePaymentState();
                } else {
                    activity.showDialog(1);
                }
                break;
            case 6:
                activity.showDialog(5);
                break;
        }
    }
}
