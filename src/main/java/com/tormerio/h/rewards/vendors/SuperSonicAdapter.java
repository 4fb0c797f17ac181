/*
 * Runs SuperSonic offer walls and BrandConnect videos for a reward request through one publisher
 * agent. Config supplies a separate application key for each ad type. The offer wall is opened
 * directly, and SuperSonicDelayedShowTask reports it as shown one second later. A video first
 * resumes the agent, then initialises BrandConnect with a SuperSonicBrandConnectListener. That
 * listener shows the video, sets the result and calls shutdownAgent. Missing keys or a null user
 * id fall back to load().
 */
package com.tormerio.h.rewards.vendors;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.tormerio.commons.ConfigManager;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.rewards.AdType;
import com.tormerio.rewards.RewardListener;
import com.tormerio.rewards.Vendor;
import com.tormerio.rewards.impl.BaseRewardRequest;
import com.lanrania.sdk.android.LanraNiaPublisherAgent;
import com.lanrania.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperSonicAdapter extends BaseRewardRequest {
    OnBrandConnectStateChangedListener brandConnectListener;
    /**
     * Field initialisers run after the base constructor, so the agent is obtained with the
     * activity the base class already holds.
     */
    LanraNiaPublisherAgent agent = LanraNiaPublisherAgent.getInstance(activity);
    private String videoApplicationKey;
    private String offerWallApplicationKey;


    public SuperSonicAdapter(String userId, Activity parentActivity, RewardListener listener, AdType adType) {
        super(userId, parentActivity, listener, adType);
        loadApplicationKeys();
    }

    /**
     * Pauses the agent, stops it only when a context is given, and then releases it. The listener
     * calls this after an init failure, after no offers, and after a shown video.
     */
    void shutdownAgent(Context activity) {
        Logger2.debug("activity=" + activity);
        agent.applictionPaused();
        if (activity != null)
            agent.applictionStopped(activity);
        agent.release();
    }

    /**
     * Each key comes from the first SuperSonic entry of its own list. A vendor configured for only
     * one ad type therefore leaves the other key null.
     */
    private void loadApplicationKeys() {
        for (HashMap vendor : (List<HashMap>) ConfigManager.getInstance()
                .getList(new String[]{"LibRewards", AdType.VIDEO.getLabel(), "VendorList"})) {

            if (ConfigReader.getString(vendor, "Vendor").equals(Vendor.SUPER_SONIC.getName())) {
                videoApplicationKey = ConfigReader.getString(vendor, "ApplicationKey");
                break;
            }
        }
        for (HashMap vendor : (List<HashMap>) ConfigManager.getInstance()
                .getList(new String[]{"LibRewards", AdType.OFFER_WALL.getLabel(), "VendorList"})) {

            if (ConfigReader.getString(vendor, "Vendor").equals(Vendor.SUPER_SONIC.getName())) {
                offerWallApplicationKey = ConfigReader.getString(vendor, "ApplicationKey");
                break;
            }
        }


    }

    @Override
    protected void startOfferWall() {
        Logger2.debug("showOfferWall ");
        if (offerWallApplicationKey == null||userId==null) {
            Logger2.error("keyOfferWall or userId is null: (" + (offerWallApplicationKey == null) + ":" + (userId == null) + ")");
            load();
            return;
        }
        // new Handler() below binds to the calling thread's Looper, so this method must run on a
        // thread that has one, such as the UI thread.
        agent.showOfferWall(activity, offerWallApplicationKey, userId);
        // Report the offer wall as shown after a short delay
        new Handler().postDelayed(new SuperSonicDelayedShowTask(this), 1000);
    }

    @Override
    protected void startVideo() {
        Logger2.debug("showVideo");
        if (videoApplicationKey == null||userId == null) {
            Logger2.error("keyVideo or userId is null: (" + (videoApplicationKey == null) + ":" + (userId == null) + ")");
            load();
            return;
        }
        // An earlier shutdownAgent may have released the agent, so it is restarted and resumed
        // before each video initialisation.
        agent.applicationRestarted(activity);
        agent.applictionResumed();
        showLoading(activity);
        brandConnectListener = new SuperSonicBrandConnectListener(this);
        Map<String, String> params = new HashMap<String, String>();
        // Passed to BrandConnect as an init parameter. setAllowMultiInitCalls(true) permits
        // initialising the same agent again on later shows.
        params.put("maxvideolength", "10");
        agent.setIsRefreshInterval(true);
        agent.setAllowMultiInitCalls(true);
        agent.initializeBrandConnect(activity, videoApplicationKey, userId, brandConnectListener, params);

    }

    /**
     * Detaches the listener from the agent and drops it. onInitSuccess also checks cancelled in
     * case a callback still arrives.
     */
    @Override
    protected void cancelRequest() {
        agent.setmOnBrandConnectStateChangedListener(null);
        brandConnectListener = null;
    }

    @Override
    protected Vendor getVendor() {
        return Vendor.SUPER_SONIC;
    }
}
