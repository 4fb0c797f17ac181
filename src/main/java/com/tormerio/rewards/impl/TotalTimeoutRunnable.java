/*
 * Fires when a whole video request's total timer expires. It ends the current vendor request as a
 * load failure and empties the manager's slot.
 */
package com.tormerio.rewards.impl;

import com.tormerio.log.Logger2;

class TotalTimeoutRunnable implements Runnable {
    final RewardsManagerImpl owner;

    TotalTimeoutRunnable(RewardsManagerImpl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger2.info("total timeout...");
        if (owner.currentRequest != null) {
            owner.currentRequest.onLoadFailed();
            owner.currentRequest = null;
        }
    }
}
