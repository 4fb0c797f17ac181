package com.zalrano.lion.prov;

import android.view.View;

/**
 * Click listener on continute
 */
class ProvisionClickListener implements View.OnClickListener {

	/**
	 * Activity reference
	 */
    final ProvisionActivity activity;


	/**
	 * Constructor
	 * @param activity activity reference
	 */
    ProvisionClickListener(final ProvisionActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Same entry point as the editor listener, so the button and the keyboard continue the
        // same way.
        this.activity.onContinue2();
    }
}
