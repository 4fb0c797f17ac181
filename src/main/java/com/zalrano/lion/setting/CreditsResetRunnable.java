/*
 * Runnable that sets CreditsActivity's clickPending flag back to false when run.
 */
package com.zalrano.lion.setting;

class CreditsResetRunnable implements Runnable {
    final CreditsActivity activity;

    CreditsResetRunnable( final CreditsActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clickPending = false;
    }
}
