/*
 * Lets the Done action or an Enter key on the verify code field call onContinue3 on the SMS verify
 * activity.
 */
package com.zalrano.lion.prov;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Editor action listener on the verify EditText
 */
class SmsVerifyEditorListener implements TextView.OnEditorActionListener {

	/**
	 * Activity reference
	 */
    final SMSVerifyActivity activity;

	/**
	 * Constructor
	 * @param activity activity
	 */
    SmsVerifyEditorListener(final SMSVerifyActivity activity) {
        this.activity = activity;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            this.activity.onContinue3();
        }

        // Returning false leaves the event unconsumed, so the default editor handling still runs.
        return false;
    }

}
