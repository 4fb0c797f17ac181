/*
 * Runnable that switches the shared CurrencyManager instance to automatic restore each time it
 * runs.
 */
package com.zalrano.lion.setting;

import com.tormerio.virtualcurrency.api.CurrencyManager;

class CreditsRefreshRunnable implements Runnable {
    final CreditsActivity activity;

    CreditsRefreshRunnable( final CreditsActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CurrencyManager.peekInstance().setAutoRestore( true );
    }
}
