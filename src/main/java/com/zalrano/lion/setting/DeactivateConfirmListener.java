/*
 * Handles the confirm button of the deactivate dialog: it logs an analytics event, shows a
 * non-cancelable logging-out progress dialog, and calls logout on the fragment's event registry.
 */
package com.zalrano.lion.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;

class DeactivateConfirmListener implements DialogInterface.OnClickListener {
    final DeactivateClickListener owner;

    DeactivateConfirmListener( final DeactivateClickListener owner ) {
        this.owner = owner;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        Analytics.getInstance().logEvent( "Settings_Deactivate_Clicked" );
        // owner.owner reaches the SettingsFragment through DeactivateClickListener, and the
        // progress dialog is stored in that fragment's progressDialog field.
        owner.owner.progressDialog = ProgressDialog.show( owner.owner.getActivity(),
                                                                null,
                                                                owner.owner.getString(
                                                                    R.string.settings_logging_out ),
                                                                false );
        owner.owner.eventRegistry.logout();
    }
}
