/*
 * Carries one reward result and its ad type from OfferWallListener to the UI thread. run checks
 * for the OFFER_WALL type and switches on the result, and no branch changes any state.
 */
package com.zalrano.lion.setting;

import com.tormerio.rewards.AdType;
import com.tormerio.rewards.ResultCode;

class OfferWallResultRunnable implements Runnable {
    private final ResultCode result;
    private final AdType type;
    final OfferWallListener listener;

    OfferWallResultRunnable(OfferWallListener listener, AdType type, ResultCode result) {
        this.listener = listener;
        this.type = type;
        this.result = result;
    }

    public void run() {
        if (this.type == AdType.OFFER_WALL) {
            switch(this.result) {
                default:
            }
        }

    }
}
