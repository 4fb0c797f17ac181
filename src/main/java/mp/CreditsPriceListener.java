/*
 * Handles a pick in a price list dialog. It logs the choice and its offset from the previous
 * selection, stores the new index on the activity, then closes this dialog and shows dialog 2.
 */
package mp;

import android.content.DialogInterface;

import java.util.Map;

/**
 * A reusable object which reacts to virtual price selection event
 */
class CreditsPriceListener implements DialogInterface.OnClickListener {

    final MpActivity activity;

    CreditsPriceListener(MpActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        Map<String, String> analyticsParams = activity.createAnalyticsParams();
        analyticsParams.put("tc", Integer.toString(which));
        // The old index is read here, before it is overwritten below; e.g. moving from 1 to 3 logs
        // 2, and moving back logs -2.
        analyticsParams.put("direction", Integer.toString(which - activity.creditPriceIndex));
        SessionStats.addEvent("Virtual Credits Price Changed", analyticsParams);

        activity.creditPriceIndex = which;
        dialog.dismiss();
        activity.showDialog(2);

    }
}
