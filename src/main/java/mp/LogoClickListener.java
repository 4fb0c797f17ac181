/*
 * Routes clicks in product dialog 2 by view id. Each handled branch first dismisses dialog 2, then
 * opens the next dialog or ends the activity. Other ids are ignored and leave the dialog up.
 */
package mp;

import android.text.TextUtils;
import android.view.View;

/**
 * Buttons of the product dialog (2): 4 pay, 5 cancel, 6 more information (dialog 4), 7 pick
 * another credit amount (dialog 6), 9 use the alternative payment method.
 */
class LogoClickListener implements View.OnClickListener {

    final MpActivity activity;

    LogoClickListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 4:
                activity.dismissDialog(2);
                // Confirmation text or HTML from the service sends the user to dialog 7 to confirm
                // first. Only when both are empty does payment start from here.
                if (!TextUtils.isEmpty(activity.service.getConfirmationText()) || !TextUtils.isEmpty(activity.service.getConfirmationHtml())) {
                    activity.showDialog(7);
                } else {
                    // The processing dialog 3 goes up before updatePaymentState, so it is already
                    // visible while the payment proceeds.
                    activity.showDialog(3);
                    activity.updatePaymentState();
                }
                break;
            case 5:
                activity.dismissDialog(2);
                activity.finishWithCancel();
                break;
            case 6:
                activity.dismissDialog(2);
                activity.showDialog(4);
                break;
            case 7:
                activity.dismissDialog(2);
                activity.showDialog(6);
                break;
            case 9:
                activity.dismissDialog(2);
                // Choosing the alternative method ends the activity through finishWithSuccess, not
                // through cancel.
                activity.finishWithSuccess();
                break;
        }
    }
}
