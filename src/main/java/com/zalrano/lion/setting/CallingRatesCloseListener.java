/*
 * Click handler that finishes the CallingRatesActivity it was built with, closing that screen.
 */
package com.zalrano.lion.setting;

import android.view.View;

class CallingRatesCloseListener implements View.OnClickListener {
    final CallingRatesActivity activity;

    CallingRatesCloseListener( final CallingRatesActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
        activity.finish();
    }
}
