package com.tormerio.rewards;

import android.app.Activity;
import android.content.Context;

import com.tormerio.rewards.impl.RewardsManagerImpl;

/**
 * Public entry point. Callers reach the single implementation only through getInstance().
 */
public abstract class RewardsManager {

    /**
     * Always returns the same lazily created instance. Call init() on it before showVideo() or
     * showOfferWall(), because the timeout handler is created there.
     */
    public static RewardsManager getInstance() {
        return RewardsManagerImpl.getInstance2();
    }

    /**
     * Initialize Rewards SDK.
     *
     * @param context The context whose main looper runs the timeouts.
     */
    public abstract void init(Context context);

    /**
     * Set the placement of the reward.
     *
     * @param placement The placement of the reward.
     */
    public abstract void setPlacement(String placement);

    /**
     * Show the rewards video. The publiser should ensure calling SDK's init() before calling this method.
     *
     * @param activity The activity which will call this method.
     * @param listener The listener to handle the callback for the reward video.
     * @return Request sent or not.
     */
    public abstract boolean showVideo(Activity activity, RewardListener listener);

    /**
     * Show the rewards offer wall. The publiser should ensure calling SDK's init()  first.
     *
     * @param activity The activity which will call this method.
     * @param listener The listener to handle the callback for the offer wall.
     * @return Request sent or not.
     */
    public abstract boolean showOfferWall(Activity activity, RewardListener listener);

}
