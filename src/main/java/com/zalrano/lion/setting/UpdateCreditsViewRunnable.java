/*
 * Refreshes the credits screen. While the welcome image is visible and the balance is non-zero, it
 * hides the welcome image and the no-credits text and shows the three credit views. In every case,
 * it then writes the balance with two decimals into the credits text.
 */
package com.zalrano.lion.setting;

import com.hitalkphone.hitalk.R;
import com.tormerio.virtualcurrency.api.CurrencyManager;

class UpdateCreditsViewRunnable implements Runnable {
    final CreditsActivity activity;

    UpdateCreditsViewRunnable(CreditsActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Once the user has a balance, swap the welcome image for the credits views
        if (this.activity.findViewById(R.id.welcome_hitalk_iv).getVisibility() == 0) {
            float balance = CurrencyManager.peekInstance().getBalance();
            // A balance of 0.0 keeps the welcome layout; any non-zero value, negative included,
            // switches it. After the switch the image is GONE (8), so the visibility check fails
            // on later runs.
            if (balance != 0.0F) {
                this.activity.findViewById(R.id.welcome_hitalk_iv).setVisibility(8);
                this.activity.findViewById(R.id.credits_info).setVisibility(0);
                this.activity.findViewById(R.id.credit_balance).setVisibility(0);
                this.activity.findViewById(R.id.credits_description_tv).setVisibility(0);
                this.activity.findViewById(R.id.no_credits_description_tv).setVisibility(8);
            }
        }

        // Reads the balance again here, because balance is only set inside the visible branch.
        this.activity.creditsText.setText(String.format("%.2f", new Object[]{CurrencyManager.peekInstance().getBalance()}));
    }
}
