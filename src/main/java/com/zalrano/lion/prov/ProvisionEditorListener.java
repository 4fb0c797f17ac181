/*
 * Lets the Done action or an Enter key on the number field continue provisioning by calling
 * onContinue2.
 */
package com.zalrano.lion.prov;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Editor action listener to continue
 */
class ProvisionEditorListener implements TextView.OnEditorActionListener {

	/**
	 * Activity refenrece
	 */
    final ProvisionActivity activity;

	/**
	 * Constructor
	 * @param activity activity reference
	 */
    ProvisionEditorListener(final ProvisionActivity activity) {
        this.activity = activity;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            this.activity.onContinue2();
        }

        // Returning false leaves the event unconsumed, so the default editor handling still runs
        // after onContinue2.
        return false;
    }

}
