/*
 * Steps a dialog's text through activity.processingMessages: each run shows entry index in the
 * view with id 1 and has the activity schedule index + 1, stopping once the dialog is hidden or
 * the array runs out.
 */
package mp;

import android.app.Dialog;
import android.widget.TextView;

class DialogTextUpdater
    implements Runnable
{
    final Dialog dialog;
    final int index;
    final MpActivity activity;

    DialogTextUpdater(MpActivity activity, Dialog dialog, int index) {
        this.activity = activity;
        this.dialog = dialog;
        this.index = index;
    }

    @Override public void run()
    {
        if (dialog.isShowing() && index < activity.processingMessages.length) {
            TextView message = (TextView) dialog.findViewById(1);
            message.setText(activity.processingMessages[index]);
            activity.scheduleProcessingUpdate(dialog, index + 1);
        }
    }
}
