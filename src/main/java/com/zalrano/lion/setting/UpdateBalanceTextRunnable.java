/*
 * Shows the CurrencyManager balance in the activity's credits text with two decimals, so 3.456
 * shows as 3.46. It sets view text, so it has to run on the UI thread.
 */
package com.zalrano.lion.setting;

import com.tormerio.virtualcurrency.api.CurrencyManager;

class UpdateBalanceTextRunnable implements Runnable {
    final CreditsActivity activity;

    UpdateBalanceTextRunnable(CreditsActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.creditsText.setText(String.format("%.2f", new Object[]{CurrencyManager.peekInstance().getBalance()}));
    }
}
