/*
 * Click listener that passes the tapped view to the calling-contact activity's returnToCallScreen
 * and does nothing else.
 */
package com.zalrano.lion.call;

import android.view.View;

class ContactButtonClickListener implements View.OnClickListener {
    final CallingContactActivity activity;

    ContactButtonClickListener(CallingContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.returnToCallScreen(v);
    }
}
