/*
 * When its dialog is canceled, calls the activity's finishWithCancel and then logs a "Payment
 * canceled" statistics event carrying the activity's analytics parameters.
 */
package mp;

import android.content.DialogInterface;

class PaymentCancelListener
    implements DialogInterface.OnCancelListener
{
    final MpActivity activity;
    
    PaymentCancelListener(MpActivity mpActivity) {
        this.activity = mpActivity;
    }
    
    public void onCancel(DialogInterface dialog)
    {
        activity.finishWithCancel();
        SessionStats.addEvent("Payment canceled", activity.createAnalyticsParams());
    }
}
