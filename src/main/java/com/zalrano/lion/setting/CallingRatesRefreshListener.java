/*
 * Click handler that makes its CallingRatesActivity run queryCallingRate again on each tap.
 */
package com.zalrano.lion.setting;

import android.view.View;

class CallingRatesRefreshListener implements View.OnClickListener {
    final CallingRatesActivity activity;

    CallingRatesRefreshListener( final CallingRatesActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
        activity.queryCallingRate();
    }
}
