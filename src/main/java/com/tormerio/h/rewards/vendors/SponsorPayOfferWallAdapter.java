/*
 * Opens the SponsorPay offer wall for a reward request, using the app id and security token from
 * the offer wall vendor list. startOfferWall starts the SDK with the user id, reports the request
 * as successful and launches the wall activity. It then hands off to SponsorPayOfferWallTask on a
 * background thread. Missing settings or a null user id fall back to load(). Video and cancel are
 * not supported and only log.
 */
package com.tormerio.h.rewards.vendors;

import android.app.Activity;
import android.content.Intent;

import com.tormerio.commons.ConfigManager;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.rewards.AdType;
import com.tormerio.rewards.RewardListener;
import com.tormerio.rewards.Vendor;
import com.tormerio.rewards.impl.BaseRewardRequest;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;

import java.util.HashMap;
import java.util.List;

public class SponsorPayOfferWallAdapter extends BaseRewardRequest {
    private String securityToken = null;
    private String appId = null;

    public SponsorPayOfferWallAdapter(String userId, Activity parentActivity, RewardListener listener, AdType adType) {
        super(userId, parentActivity, listener, adType);
        // Only the first SponsorPay entry is read. A missing entry or key leaves the field null,
        // and startOfferWall treats that as unconfigured.
        for (HashMap vendor : (List<HashMap>) ConfigManager.getInstance()
                .getList(new String[]{"LibRewards", AdType.OFFER_WALL.getLabel(), "VendorList"})) {

            if (ConfigReader.getString(vendor, "Vendor").equals(Vendor.SPONSORPAY.getName())) {
                securityToken = ConfigReader.getString(vendor, "SecurityToken");
                appId = ConfigReader.getString(vendor, "AppID");
                break;
            }
        }

    }

    @Override
    protected void startOfferWall() {
        if (securityToken == null || appId == null || userId == null) {
            Logger2.error("securityToken or appId is null: (" + (securityToken == null) + ", " + (appId == null) + ", " + (userId == null) + ")");
            load();
            return;
        }
        // The SDK is started again on every show, before the wall intent is built.
        SponsorPay.start(appId, userId, securityToken, activity);

        reportResult("Request", "Succ");
        final Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(activity, false);
        // Request code 1 identifies the wall's result when it comes back to the activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 1);

        new Thread(new SponsorPayOfferWallTask(this)).start();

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
        return Vendor.SPONSORPAY;
    }
}
