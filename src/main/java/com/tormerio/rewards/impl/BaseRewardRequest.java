/*
 * Drives one reward request against a single vendor, while subclasses supply the vendor-specific
 * start, cancel and vendor hooks. start2 dispatches on the ad type, and for video it first arms a
 * per-vendor timer on this request's handler. When that timer fires, load() asks the manager to
 * replace this request with the next vendor in the order. Every ending goes through setResult and
 * notifyListener. These deliver the callback, drop the held references and free the manager's
 * single request slot so a new request can start.
 */
package com.tormerio.rewards.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.tormerio.analytics.Analytics;
import com.tormerio.log.Logger2;
import com.tormerio.rewards.AdType;
import com.tormerio.rewards.ResultCode;
import com.tormerio.rewards.RewardListener;
import com.tormerio.rewards.Vendor;

public abstract class BaseRewardRequest {

    protected final String requestEvent = "Request";
    protected final String showedEvent = "Showed";

    /**
     * Used as the parameter key for every analytics event that reportResult logs.
     */
    protected final String resultEvent = "Result";
    protected final String successEvent = "Succ";
    protected final String failEvent = "Fail";
    protected final String noOfferEvent = "NoOffer";
    /**
     * Set by CancelListener; once true, load() stops without trying another vendor.
     */
    public boolean cancelled;
    protected AdType adType;
    protected Handler handler;
    protected String userId;
    public Activity activity;
    /**
     * Stays UNKNOWN until setResult assigns the outcome passed to the listener.
     */
    public ResultCode result;
    private RewardListener listener;
    private Runnable timeoutTask;
    private ProgressDialog loadingDialog;

    public BaseRewardRequest(String placement, Activity activity, RewardListener listener, AdType adType) {
        // A no-argument Handler binds to the looper of the constructing thread, so requests must
        // be built on a thread that has one.
        handler = new Handler();
        timeoutTask = new TimeoutRunnable(this);
        this.activity = activity;
        this.userId = placement;
        this.listener = listener;
        this.adType = adType;
        this.result = ResultCode.UNKNOWN;
        this.cancelled = false;
        this.loadingDialog = null;
    }

    private void scheduleTimeout() {
        // The per-vendor timeout comes from that vendor's entry in the video queue, in
        // milliseconds. For example, "TimerOut" 15 gives 15000 ms, and the default is 20000 ms.
        long timeout = VendorSelector.getInstance().findVendor(AdType.VIDEO, getVendor()).getTimeoutMillis();
        handler.postDelayed(timeoutTask, timeout);
    }

    /**
     * After this runs, adType is null, so reportResult and start2 do nothing. listener is null, so
     * a repeated notifyListener cannot call back again.
     */
    private void release() {
        this.activity = null;
        this.listener = null;
        this.adType = null;
        this.loadingDialog = null;
    }

    protected abstract void startOfferWall();

    protected abstract void startVideo();

    protected abstract void cancelRequest();

    protected abstract Vendor getVendor();

    /**
     * Nothing is shown for a null or finishing activity. Any earlier dialog is dismissed first, so
     * at most one is held. Back cancels the dialog through CancelListener, while a touch outside
     * does not.
     */
    protected void showLoading(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            dismissLoading();
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage("loading ...");
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            loadingDialog.setOnCancelListener(new CancelListener(this));
        }
    }

    /**
     * Always notifies at once, so calling this ends the request.
     */
    public final void setResult(ResultCode result) {
        this.result = result;
        notifyListener();
    }

    /**
     * With a vendor name N, ad type VIDEO and event "Showed", this logs "Rewards_N_VideoShowed"
     * with key "Result" and the given value.
     */
    public void reportResult(String event, String result) {
        if (adType == null) {
            return;
        }
        String eventName = "Rewards_" + getVendor().getName() + "_" + adType.getLabel() + event;
        Analytics.getInstance().logEventWithPairs(eventName, resultEvent, result);
    }

    /**
     * Offer walls run without a per-vendor timer. Once release() has cleared adType, neither
     * branch runs.
     */
    public void start2() {
        if (adType == AdType.OFFER_WALL) {
            startOfferWall();
        } else if (adType == AdType.VIDEO) {
            scheduleTimeout();
            startVideo();
        }
    }

    public void cancelTimeout() {
        // A null token removes every pending post of timeoutTask.
        handler.removeCallbacks(timeoutTask, null);
    }

    /**
     * Ends the whole request as a load failure without trying another vendor. The manager's total
     * timeout calls this.
     */
    public void onLoadFailed() {
        dismissLoading();
        this.setResult(ResultCode.RESULT_RESOURCE_LOAD_FAIL);
    }

    protected void onUserCancel() {
        cancelRequest();
    }

    /**
     * Clearing the field after dismiss makes a second call a no-op.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Moves on to the next vendor. The own video timer is cancelled first so it cannot fire again.
     * A user cancel stops here. If references were already released or no vendor is left, the
     * request ends with RESULT_RESOURCE_LOAD_FAIL.
     */
    public void load() {
        if (adType == AdType.VIDEO) {
            cancelTimeout();
        }
        if (cancelled) {
            return;
        }
        if (activity == null || listener == null
                || !RewardsManagerImpl.getInstance2().requestFromNextVendor(activity, listener, adType)) {
            this.setResult(ResultCode.RESULT_RESOURCE_LOAD_FAIL);
        }
    }

    /**
     * The order matters: the dialog closes, the listener gets the result, references are dropped,
     * and then the manager's reset frees the request slot and stops the total timeout. A repeated
     * call skips the callback but still resets the manager.
     */
    public final void notifyListener() {
        Logger2.info("result=" + result + ", listener is null:" + (listener == null));
        dismissLoading();
        if (this.listener != null) {
            this.listener.onResult(result, adType);
        }
        this.release();
        RewardsManagerImpl.getInstance2().reset();
    }
}
