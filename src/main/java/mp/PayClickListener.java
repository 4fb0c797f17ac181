package mp;

import android.view.View;

/**
 * Buttons of the web confirmation dialog (7): 4 confirms and starts the payment, 5 declines it.
 */
class PayClickListener implements View.OnClickListener {

    final MpActivity activity;

    PayClickListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog(7);
        switch (v.getId()) {
            case 4:
                activity.showDialog(3);
                activity.updatePaymentState();
                break;
            case 5:
                activity.finishWithCancel();
                break;
        }
    }
}
