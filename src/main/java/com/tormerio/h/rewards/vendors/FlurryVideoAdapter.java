/*
 * Shows a full-screen Flurry video ad for a reward request and turns Flurry's ad-space callbacks
 * into the request's result. The constructor finds the ad-space name in the video vendor list.
 * startVideo then registers this object as the Flurry listener, fetches an ad when none is ready
 * and shows a loading indicator. spaceDidReceiveAd displays the ad, onAdOpened marks success and
 * notifies, and a failed fetch falls back to load(). removeAd runs on close or cancel: it takes
 * the ad out of the container and clears the listener. The listener is set through a static call,
 * so a later request's startVideo replaces this one.
 */
package com.tormerio.h.rewards.vendors;

import android.app.Activity;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.tormerio.commons.ConfigManager;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.rewards.AdType;
import com.tormerio.rewards.ResultCode;
import com.tormerio.rewards.RewardListener;
import com.tormerio.rewards.Vendor;
import com.tormerio.rewards.impl.BaseRewardRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryVideoAdapter extends BaseRewardRequest implements FlurryAdListener {

    private String adSpaceName;
    /**
     * Created fresh in each startVideo and passed to the fetch, display and remove calls, so all
     * three calls of one request use the same container.
     */
    private FrameLayout adContainer;

    public FlurryVideoAdapter(String userId, Activity parentActivity, RewardListener listener, AdType adType) {
        super(userId, parentActivity, listener, adType);
        // Takes the AdSpaceName of the first VIDEO vendor entry whose Vendor is Flurry. With no
        // such entry adSpaceName stays null, and startVideo then falls back to load().
        for (HashMap vendor : (List<HashMap>) ConfigManager.getInstance()
                .getList(new String[]{"LibRewards", AdType.VIDEO.getLabel(), "VendorList"})) {

            if (ConfigReader.getString(vendor, "Vendor").equals(Vendor.FLURRY.getName())) {
                adSpaceName = ConfigReader.getString(vendor, "AdSpaceName");
                break;
            }
        }
    }


    /**
     * Removes the ad from adContainer and detaches the Flurry listener, so later Flurry callbacks
     * no longer reach this adapter.
     */
    private void removeAd() {
        FlurryAds.removeAd(activity, adSpaceName, adContainer);
        FlurryAds.setAdListener(null);
    }

    @Override
    protected void startOfferWall() {
        Logger2.error("does not support!");

    }

    @Override
    protected void startVideo() {
        Logger2.debug("showVideo");
        if (adSpaceName == null||userId == null){
            Logger2.error("videoSpaceName or userId is null: (" + (adSpaceName == null) + ":" + (userId == null) + ")");
            load();
            return;
        }
        // The user id goes both to FlurryAgent and, as the user_id cookie, to the ad calls. Both
        // are set before the listener is registered and the fetch starts.
        FlurryAgent.setUserId(userId);
        Map<String, String> userCookies = new HashMap<String, String>();
        userCookies.put("user_id", userId);
        FlurryAds.setUserCookies(userCookies);
        adContainer = new FrameLayout(activity);
        FlurryAds.setAdListener(this);

        if (!FlurryAds.isAdReady(adSpaceName))
            FlurryAds.fetchAd(activity, adSpaceName, adContainer, FlurryAdSize.FULLSCREEN);

        // The loading indicator stays up until spaceDidReceiveAd or spaceDidFailToReceiveAd
        // dismisses it.
        showLoading(activity);


    }

    @Override
    protected void cancelRequest() {

        removeAd();

    }

    @Override
    protected Vendor getVendor() {
        return Vendor.FLURRY;
    }

    @Override
    public void onAdClicked(String adSpaceName) {
        Logger2.debug("onAdClicked:" + adSpaceName);
    }


    /**
     * Closing removes the ad and clears the listener but does not notify; the listener is told in
     * onAdOpened.
     */
    @Override
    public void onAdClosed(String adSpaceName) {
        Logger2.debug("onAdClosed:" + adSpaceName);

        removeAd();
    }


    /**
     * Opening counts as success: result becomes RESULT_SUCCESS and the listener is told at once,
     * before the video is watched or closed. onVideoCompleted only logs.
     */
    @Override
    public void onAdOpened(String adSpaceName) {
        Logger2.debug("onAdOpened:" + adSpaceName);
        result = ResultCode.RESULT_SUCCESS;
        notifyListener();
    }

    @Override
    public void onApplicationExit(String adSpaceName) {
        Logger2.debug("onApplicationExit:" + adSpaceName);
    }

    /**
     * A render failure reports Showed/Fail and sets RESULT_RESOURCE_LOAD_FAIL through setResult
     * instead of calling notifyListener directly.
     */
    @Override
    public void onRenderFailed(String adSpaceName) {
        Logger2.debug("onRenderFailed:" + adSpaceName);
        reportResult("Showed", "Fail");
        setResult(ResultCode.RESULT_RESOURCE_LOAD_FAIL);
    }

    @Override
    public void onRendered(String adSpaceName) {
        Logger2.debug("onRendered:" + adSpaceName);
        reportResult("Showed", "Succ");
    }

    @Override
    public void onVideoCompleted(String adSpaceName) {
        Logger2.debug("onVideoCompleted:" + adSpaceName);
    }

    /**
     * Lets Flurry show an ad only while the request is not cancelled.
     */
    @Override
    public boolean shouldDisplayAd(String adSpaceName, FlurryAdType flurryAdType) {
        Logger2.debug("shouldDisplayAd:" + adSpaceName + ":" + flurryAdType);
        return !cancelled;
    }

    /**
     * A failed fetch reports Request/Fail, stops the timeout, hides the loading indicator and then
     * calls load(), in that order.
     */
    @Override
    public void spaceDidFailToReceiveAd(String adSpaceName) {
        Logger2.debug("spaceDidFailToReceiveAd:" + adSpaceName);
        reportResult("Request", "Fail");
        cancelTimeout();
        dismissLoading();
        load();
    }

    /**
     * Ignored after cancellation, so a late ad is neither shown nor reported.
     */
    @Override
    public void spaceDidReceiveAd(String adSpaceName) {
        Logger2.debug("spaceDidReceiveAd" + adSpaceName);
        if(!cancelled) {
            cancelTimeout();

            dismissLoading();

            // Preset so that a display that never reaches onAdOpened leaves RESULT_USER_CANCEL in
            // place; onAdOpened overwrites it with success.
            result = ResultCode.RESULT_USER_CANCEL;

            // Uses the field this.adSpaceName, not the parameter of the same name that shadows it.
            FlurryAds.displayAd(activity, this.adSpaceName, adContainer);
            reportResult("Request", "Succ");
        }
    }


}
