/*
 * Forwards every tap on its view to SMSVerifyActivity.onContinue3 without inspecting the view.
 */
package com.zalrano.lion.prov;

import android.view.View;

class VerifyClickListener
        implements View.OnClickListener {
    final SMSVerifyActivity activity;

    VerifyClickListener(SMSVerifyActivity sMSVerifyActivity) {
        super();
        activity = sMSVerifyActivity;
    }

    public void onClick(View paramView) {
        activity.onContinue3();
    }
}
