package com.zalrano.lion.prov;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel click listener
 *
 */
class CancelClickListener implements View.OnClickListener {

	/**
	 * Activity reference
	 */
    final BaseVerifyActivity activity;

	/**
	 * Dialog reference
	 */
    private final Dialog dialog;

	/**
	 * Constructor
	 * @param activity activity reference
	 * @param dialog dialog reference
	 */
    CancelClickListener(final BaseVerifyActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;

    }

    @Override
  public void onClick(final View v) {
        // Closes the dialog without sending anything or changing the activity.
        this.dialog.dismiss();
    }
}
