/*
 * When its dialog is canceled, calls the activity's sendPayment and, if a message is set, logs a
 * "Purchase canceled" event with the elapsed seconds, the opt-in flag and the service id.
 */
package mp;

import android.content.DialogInterface;

import java.util.Hashtable;

class PurchaseCancelListener
    implements DialogInterface.OnCancelListener
{
    final MpActivity activity;
    
    PurchaseCancelListener(MpActivity mpActivity) {
        this.activity = mpActivity;
    }
    
    public void onCancel(DialogInterface dialog)
    {
        activity.sendPayment();
        if (activity.message != null) {
            Hashtable table = new Hashtable();
            // Whole seconds since the message was created; integer division truncates, so 4,999 ms
            // gives "4".
            table.put("time", String.valueOf((System.currentTimeMillis() - activity.message.getCreatedAt()) / 1000));
            table.put("Double opt-in", Boolean.toString(activity.message.getOptinStatus() != 0));
            table.put("service id", activity.serviceId);
            SessionStats.addEvent("Purchase canceled", table);
        }
    }
}
