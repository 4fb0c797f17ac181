package com.tormerio.rewards;

/**
 * This listener is used for handling the callback for reward operations.
 */
public interface RewardListener {

    /**
     * Receives the final outcome of showVideo or showOfferWall, including up-front rejections.
     */
    public void onResult(ResultCode resultCode, AdType adType);

}
