/*
 * Routes countdown messages to the SMS verify activity: what 1 passes arg1 to refreshCountDown,
 * what 0 calls enableResend, and any other code is ignored.
 */
package com.zalrano.lion.prov;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for SMS verify
 */
class SmsVerifyHandler extends Handler {

	/**
	 * Activity reference
	 */
	final SMSVerifyActivity activity;

	/**
	 * Constructor
	 * @param activity activity reference
	 */
	SmsVerifyHandler(final SMSVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {

		switch (msg.what) {
			case 1:

				this.activity.refreshCountDown(msg.arg1);

				break;
			case 0:

				this.activity.enableResend();

				break;
			default:
				break;
		}

	}
}
