/*
 * Singleton behind RewardsManager that runs at most one reward request at a time. init must run
 * first, because it creates the main-looper handler used for the total video timeout and loads the
 * vendor config. A show call takes a fresh vendor order from VendorSelector. For video it arms the
 * total timer, then starts the first vendor. Each later fallback from BaseRewardRequest.load()
 * calls requestFromNextVendor, which advances vendorIndex through that same list. currentRequest
 * marks a request in flight, and reset() clears it.
 */
package com.tormerio.rewards.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.tormerio.h.rewards.vendors.FlurryVideoAdapter;
import com.tormerio.h.rewards.vendors.SponsorPayOfferWallAdapter;
import com.tormerio.h.rewards.vendors.SuperSonicAdapter;
import com.tormerio.h.rewards.vendors.TapjoyAdapter;
import com.tormerio.h.rewards.vendors.ObroRioAdapter;
import com.tormerio.log.Logger2;
import com.tormerio.rewards.AdType;
import com.tormerio.rewards.ResultCode;
import com.tormerio.rewards.RewardListener;
import com.tormerio.rewards.RewardsManager;

import java.util.List;

public class RewardsManagerImpl extends RewardsManager {

    /**
     * One shared instance stands in for every null listener, so callbacks never need null checks.
     */
    private static final RewardListener defaultListener = new NoOpListener();
    /**
     * Package-private so TotalTimeoutRunnable can clear it. Non-null means a request is running
     * and new show calls are refused.
     */
    BaseRewardRequest currentRequest;
    private List<VendorEntry> vendorList;
    /**
     * Position in vendorList of the next vendor to try; reset to 0 per request.
     */
    private int vendorIndex;
    private String placement;
    private Handler handler;
    /**
     * A single runnable instance is reused so removeCallbacks can find and cancel it.
     */
    private Runnable timeoutTask = new TotalTimeoutRunnable(this);
    private static RewardsManagerImpl instance = null;

    private RewardsManagerImpl() {
    }

    public static RewardsManagerImpl getInstance2() {
        if (instance == null) {
            instance = new RewardsManagerImpl();
        }
        return instance;
    }

    private boolean startRequest(Activity activity, RewardListener listener, AdType adType) {
        Logger2.debug("context = " + activity + ", listener = " + listener + "adType = " + adType);
        if (listener == null) {
            //如果传入的listener为空, 则创建一个listener, 但是里面的逻辑是空的,所以调用一次也不会崩溃
            Logger2.debug("listener is null, use default listener");

            listener = defaultListener;
        }
        // A second request while one runs is refused: the caller's listener gets
        // ERROR_ALREADY_EXISTS and nothing else changes.
        if (currentRequest != null) {
            listener.onResult(ResultCode.ERROR_ALREADY_EXISTS, adType);
            Logger2.debug("ERROR_ALREADY_EXISTS");
            return false;
        }
        // The list is rebuilt for every request, so a config reload or a rotation step shows up on
        // the next request.
        vendorList = VendorSelector.getInstance().getVendorOrder(adType);
        Logger2.debug("venderList size =" + vendorList.size());
        if (vendorList.isEmpty()) {
            listener.onResult(ResultCode.ERROR_NO_VENDER, adType);
            Logger2.debug("ERROR_NO_VENDER");
            return false;
        }
        vendorIndex = 0;
        // This timer spans all vendor attempts of one video request, with a default of 40000 ms.
        // Each vendor's own timer runs inside it.
        if (adType == AdType.VIDEO) {
            handler.postDelayed(timeoutTask, VendorSelector.getInstance().getTimeoutMillis());
        }
        if (!requestFromNextVendor(activity, listener, adType)) {
            listener.onResult(ResultCode.ERROR_NO_VENDER, adType);
            // reset() clears the slot and cancels the total timer that was just armed.
            reset();
            Logger2.debug("ERROR_NO_VENDER");
        }
        return true;
    }

    private void cancelTimeout() {
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask, null);
        }
    }

    @Override
    public synchronized void init(Context context) {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
        handler = new Handler(context.getMainLooper());
        VendorSelector.getInstance().reload();
    }

    @Override
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public boolean showVideo(Activity activity, RewardListener listener) {
        return startRequest(activity, listener, AdType.VIDEO);
    }

    @Override
    public boolean showOfferWall(Activity activity, RewardListener listener) {
        return startRequest(activity, listener, AdType.OFFER_WALL);
    }

    /**
     * For example, with order [A, B]: the first call starts A and sets the index to 1. A's timeout
     * leads to a call that starts B and sets it to 2. The next call returns false, and load() then
     * reports a load failure.
     */
    public boolean requestFromNextVendor(Activity activity, RewardListener listener, AdType adType) {
        if (vendorIndex >= vendorList.size()) {
            Logger2.debug("no more video vender.");
            return false;
        }
        VendorEntry vi = vendorList.get(vendorIndex);
        // The index advances before the switch, so an entry rejected below is still used up.
        vendorIndex++;
        switch (vi.getVendor()) {
            case SPONSORPAY:
                currentRequest = new SponsorPayOfferWallAdapter(placement, activity, listener, adType);
                break;
            case OBRORIO:
                currentRequest = new ObroRioAdapter(placement, activity, listener, adType);
                break;
            case TAPJOY:
                currentRequest = new TapjoyAdapter(placement, activity, listener, adType);
                break;
            case SUPER_SONIC:
                currentRequest = new SuperSonicAdapter(placement, activity, listener, adType);
                break;
            case FLURRY:
                if (adType == AdType.VIDEO) {
                    currentRequest = new FlurryVideoAdapter(placement, activity, listener, adType);
                    break;
                }
                // Flurry only serves videos; other ad types fall through to the error
            default:
                // UNKNOWN vendors and non-video requests to the video-only vendor end here with no
                // adapter started.
                Logger2.error("Error: Unknown Vender Type!");
                return false;
        }
        // currentRequest is assigned before start2, so a vendor that reports synchronously resets
        // the slot for this request. onVendorShown runs after start2, once the request has
        // started, whatever its outcome.
        currentRequest.start2();
        VendorSelector.getInstance().onVendorShown(adType, vi.getVendor());
        return true;
    }

    /**
     * Frees the slot for the next show call and cancels the total timeout.
     */
    public void reset() {
        currentRequest = null;
        cancelTimeout();
    }

    /**
     * Cancels the total timer but leaves currentRequest, which the cancelled request then clears
     * through notifyListener.
     */
    public void stopTimeout() {
        cancelTimeout();
    }
}
