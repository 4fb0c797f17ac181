/*
 * Click handler that opens CallingRatesSelectActivity for a result with request code 0; a picked
 * number comes back in the "number" extra that ContactSelectListener sets.
 */
package com.zalrano.lion.setting;

import android.content.Intent;
import android.view.View;

class CallingRatesSelectOpenListener implements View.OnClickListener {
    final CallingRatesActivity activity;

    CallingRatesSelectOpenListener( final CallingRatesActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick( View v ) {
        Intent i = new Intent( activity, CallingRatesSelectActivity.class );
        activity.startActivityForResult( i, 0 );
    }
}
