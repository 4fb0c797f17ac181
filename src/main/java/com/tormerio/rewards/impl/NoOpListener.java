/*
 * Listener that ignores every result, used when a caller passes none.
 */
package com.tormerio.rewards.impl;

import com.tormerio.rewards.AdType;
import com.tormerio.rewards.ResultCode;
import com.tormerio.rewards.RewardListener;

class NoOpListener implements RewardListener {
    @Override
    public void onResult(ResultCode code, AdType adType) {
    }
}
