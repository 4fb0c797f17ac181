/*
 * Runnable that writes the current CurrencyManager balance into the settings screen's credits
 * text, formatted through the balance string resource.
 */
package com.zalrano.lion.setting;

import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.virtualcurrency.api.CurrencyManager;

class CreditsBalanceUpdater implements Runnable {
    final SettingsFragment owner;

    CreditsBalanceUpdater( final SettingsFragment owner ) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This must run on the UI thread while the fragment is attached, since it reaches the view
        // through getActivity().
        final TextView credits = (TextView) owner.getActivity().findViewById(
            R.id.settings_account_credits );
        credits.setText( owner.getString( R.string.balance, CurrencyManager
            .peekInstance().getBalance() ) );
    }
}
