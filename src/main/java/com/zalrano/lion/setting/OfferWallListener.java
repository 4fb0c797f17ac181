/*
 * Receives reward results and posts each one, together with its ad type, to the activity's UI
 * thread as an OfferWallResultRunnable, so the handling runs on the UI thread.
 */
package com.zalrano.lion.setting;

import com.tormerio.rewards.AdType;
import com.tormerio.rewards.ResultCode;
import com.tormerio.rewards.RewardListener;

class OfferWallListener implements RewardListener {
    final CreditsActivity activity;

    OfferWallListener(CreditsActivity activity) {
        this.activity = activity;
    }

    public void onResult(ResultCode result, AdType type) {
        this.activity.runOnUiThread(new OfferWallResultRunnable(this, type, result));
    }
}
