/*
 * Click handler that starts CallingRatesActivity from the settings fragment, using the fragment's
 * host activity as the intent's context.
 */
package com.zalrano.lion.setting;

import android.content.Intent;
import android.view.View;

class CallingRatesOpenListener implements View.OnClickListener {
    final SettingsFragment owner;

    CallingRatesOpenListener( final SettingsFragment owner ) {
        this.owner = owner;
    }

    @Override
    public void onClick( View v ) {
        owner.startActivity( new Intent( owner.getActivity(), CallingRatesActivity.class ) );
    }
}
