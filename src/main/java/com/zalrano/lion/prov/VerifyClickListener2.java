package com.zalrano.lion.prov;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * Click listener to verify
 */
class VerifyClickListener2 implements View.OnClickListener {

	/**
	 * Activity reference
	 */
    final BaseVerifyActivity activity;

	/**
	 * Arguments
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
    VerifyClickListener2(final BaseVerifyActivity activity, final Bundle arguments,
            final Dialog dialog) {
        this.activity = activity;
        this.arguments = arguments;
        this.dialog = dialog;
    }

    @Override
  public void onClick(View v) {
        // Both values come from the dialog arguments. A missing key is passed on to startSending
        // as null.
        String targetAddr = this.arguments.getString("targetAddr");

        String verifyCode = this.arguments.getString("verifyCode");

        // The activity fills both of the last two parameters. The dialog is dismissed only after
        // startSending returns.
        MmsVerifier.getInstance().startSending(activity.phoneNumber, targetAddr, verifyCode,
                this.activity, this.activity);

        dialog.dismiss();

    }

}
