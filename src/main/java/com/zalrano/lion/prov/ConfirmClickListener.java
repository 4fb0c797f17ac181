package com.zalrano.lion.prov;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * Click listener on confirm
 */
class ConfirmClickListener implements View.OnClickListener {

	/**
	 * Activity reference
	 */
    final BaseVerifyActivity activity;

	/**
	 * arguments
	 */
    private final Bundle arguments;

	/**
	 * Dialog reference
	 */
    private final Dialog dialog;

	/**
	 * Constructor
	 * @param activity activity reference
	 * @param arguments arguments
	 * @param dialog dialog reference
	 */
    ConfirmClickListener(final BaseVerifyActivity activity, final Bundle arguments,
            final Dialog dialog) {
        this.activity = activity;
        this.arguments = arguments;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // Reads the same two keys as VerifyClickListener2, but sends through the activity's
        // sendSms instead of MmsVerifier.
        String targetAddr = this.arguments.getString("targetAddr");

        String verifyCode = this.arguments.getString("verifyCode");

        this.activity.sendSms(targetAddr, verifyCode);

        // The dialog closes only after sendSms returns, so an exception from sendSms leaves it
        // open.
        this.dialog.dismiss();
    }
}
