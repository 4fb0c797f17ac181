/*
 * Click handler that finishes the CallingRatesResultActivity it holds, so tapping the bound view
 * closes the rate result screen.
 */
package com.zalrano.lion.setting;

import android.view.View;

class CallingRatesResultCloseListener implements View.OnClickListener {
    final CallingRatesResultActivity activity;

    CallingRatesResultCloseListener( final CallingRatesResultActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
        activity.finish();
    }
}
