package mp;

import android.view.View;

/**
 * An object which finishes the activity on click
 */
class FinishClickListener implements View.OnClickListener {

    final MpActivity activity;

    FinishClickListener(MpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
