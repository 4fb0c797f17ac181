/*
 * Opens the Tapjoy offer wall through the shared TapjoyConnect instance. Two companion listeners
 * hold a back-reference to this adapter and set its result and offerWallOpen flag. No config is
 * read; only a null user id falls back to load(). Video and cancel only log.
 */
package com.tormerio.h.rewards.vendors;

import android.app.Activity;

import com.tormerio.log.Logger2;
import com.tormerio.rewards.AdType;
import com.tormerio.rewards.RewardListener;
import com.tormerio.rewards.Vendor;
import com.tormerio.rewards.impl.BaseRewardRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoyViewNotifier;

public class TapjoyAdapter extends BaseRewardRequest {
    private TapjoyOffersNotifier offersListener = new TapjoyOffersListener(this);
    private TapjoyViewNotifier viewListener = new TapjoyViewListener(this);
    /**
     * TapjoyViewListener sets this flag, and a failed offers response falls back to load() only
     * while it is false.
     */
    boolean offerWallOpen = false;

    public TapjoyAdapter(String userId, Activity parentActivity, RewardListener listener, AdType adType) {
        super(userId, parentActivity, listener, adType);

    }

    @Override
    protected void startOfferWall() {
        Logger2.debug("showOfferWall");
        if (userId == null) {
            Logger2.error(" userId is null.");
            load();
        } else {
            TapjoyConnect.getTapjoyConnectInstance().setUserID(userId);
            // The offers request is sent before the view notifier is registered. Both listeners
            // are created once per adapter and reused on every show.
            TapjoyConnect.getTapjoyConnectInstance().showOffers(offersListener);
            TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(viewListener);
        }
    }

    @Override
    protected void startVideo() {
        Logger2.error("does not support!");
    }

    @Override
    protected void cancelRequest() {
        Logger2.error("does not support!");
    }

    @Override
    protected Vendor getVendor() {
        return Vendor.TAPJOY;
    }
}
