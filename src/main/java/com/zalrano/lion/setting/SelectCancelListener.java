/*
 * Click handler that ends CallingRatesSelectActivity with RESULT_CANCELED and no intent data, so
 * no number reaches the caller.
 */
package com.zalrano.lion.setting;

import android.app.Activity;
import android.view.View;

class SelectCancelListener implements View.OnClickListener {
    final CallingRatesSelectActivity activity;

    SelectCancelListener( final CallingRatesSelectActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
        activity.setResult( Activity.RESULT_CANCELED );
        activity.finish();
    }
}
