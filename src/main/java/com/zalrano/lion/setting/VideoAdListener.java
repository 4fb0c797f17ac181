/*
 * Receives video reward results and posts each one to the activity's UI thread as a
 * VideoResultRunnable. It passes itself along so that the runnable can reach the activity.
 */
package com.zalrano.lion.setting;

import com.tormerio.rewards.AdType;
import com.tormerio.rewards.ResultCode;
import com.tormerio.rewards.RewardListener;

class VideoAdListener implements RewardListener {
    final CreditsActivity activity;

    VideoAdListener(CreditsActivity activity) {
        this.activity = activity;
    }

    public void onResult(ResultCode result, AdType type) {
        this.activity.runOnUiThread(new VideoResultRunnable(this, type, result));
    }
}
