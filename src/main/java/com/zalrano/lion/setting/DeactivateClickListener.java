/*
 * Click handler that asks for confirmation before deactivating the account. The dialog's positive
 * button runs DeactivateConfirmListener, which starts the logout, and Cancel has no listener, so
 * it only closes the dialog.
 */
package com.zalrano.lion.setting;

import android.app.AlertDialog;
import android.view.View;

import com.hitalkphone.hitalk.R;

class DeactivateClickListener implements View.OnClickListener {
    final SettingsFragment owner;

    DeactivateClickListener( final SettingsFragment owner ) {
        this.owner = owner;
    }

    @Override
    public void onClick( View v ) {
        new AlertDialog.Builder( owner.getActivity() )
            .setTitle( R.string.deactivate_account_title )
            .setMessage( R.string.deactivate_account_message )
            .setPositiveButton( R.string.deactivate_account_deactivate,
                                new DeactivateConfirmListener( this ) )
            .setNegativeButton( R.string.cancel, null )
            .show();
    }
}
