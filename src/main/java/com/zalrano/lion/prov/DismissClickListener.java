package com.zalrano.lion.prov;

import android.app.Dialog;
import android.view.View;

/**
 * Dialog dismiss click listener
 */
class DismissClickListener implements View.OnClickListener {
	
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
     * @param activity activiy reference
     * @param dialog dialog reference
     */
    DismissClickListener(final BaseVerifyActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
  public void onClick(final View v) {
        // This only dismisses the dialog; the activity reference is kept but not used here.
        dialog.dismiss();
    }
}
