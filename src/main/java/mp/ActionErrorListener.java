package mp;

import android.content.Intent;
import android.net.Uri;

import com.dialog.result.DialogResult;

import billing.core.PaymentMethod;
import mp.billing.DialogAction;

/**
 * What the server-driven form asks of the activity: a link to open (outside the app), or a
 * payment step to run through MpService in place of the form.
 */
class ActionErrorListener implements DialogAction {

    final MpActivity activity;

    ActionErrorListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public DialogResult getResult() {
        return null;
    }

    @Override
    public void navigate(String target) {
        if (target != null && (target.startsWith("http:") || target.startsWith("https:"))) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        }
    }

    @Override
    public void execute(PaymentMethod method) {
        activity.removeDialog(1);
        activity.showDialog(3);
        if (activity.boundService != null) {
            activity.boundService.onResult(method);
        }
    }
}
