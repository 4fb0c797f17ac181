/*
 * Runs when one vendor's video timer expires: it cancels that vendor, closes its dialog and calls
 * load() to try the next vendor.
 */
package com.tormerio.rewards.impl;

import com.tormerio.log.Logger2;

class TimeoutRunnable implements Runnable {

    final BaseRewardRequest owner;

    TimeoutRunnable(BaseRewardRequest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger2.info("timeout..., needCancel =" + owner.cancelled);
        owner.cancelRequest();
        owner.dismissLoading();
        owner.load();
    }
}
