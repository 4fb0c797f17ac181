/*
 * Handles cancellation of the payment dialog. It finishes the owning activity with a cancel result
 * and then records a "Payment canceled" analytics event built from the activity's standard
 * parameters.
 */
package mp;

import android.content.DialogInterface;

import java.util.Map;

/**
 * An object which reacts to cancel payment dialog action
 */
class CancelPaymentListener implements DialogInterface.OnCancelListener {

    final MpActivity activity;

    CancelPaymentListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finishWithCancel();

        Map<String, String> analyticsParams = activity.createAnalyticsParams();
        SessionStats.addEvent("Payment canceled", analyticsParams);
    }
}
