package com.tormerio.h.rewards.vendors;

import android.app.Activity;

import com.tormerio.commons.ConfigManager;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.rewards.AdType;
import com.tormerio.rewards.RewardListener;
import com.tormerio.rewards.Vendor;
import com.tormerio.rewards.impl.BaseRewardRequest;

import java.util.HashMap;
import java.util.List;

/**
 * Offer wall only; ObroRioCallbackListener receives the SDK callbacks.
 */
public class ObroRioAdapter extends BaseRewardRequest {
    private com.obrorio.android.a.b callbackListener = new ObroRioCallbackListener(this);
    private String integrationCode = null;
    private String touchpoint = null;
    private com.obrorio.android.a.a_2 obroRioApi;

    public ObroRioAdapter(String userId, Activity parentActivity, RewardListener listener, AdType adType) {
        super(userId, parentActivity, listener, adType);
        // Both values come from the first ObroRio entry in the offer wall list. Either stays null
        // when it is absent.
        for (HashMap vendor : (List<HashMap>) ConfigManager.getInstance()
                .getList(new String[]{"LibRewards", AdType.OFFER_WALL.getLabel(), "VendorList"})) {

            if (ConfigReader.getString(vendor, "Vendor").equals(Vendor.OBRORIO.getName())) {
                integrationCode = ConfigReader.getString(vendor, "IntegrationCode");
                touchpoint = ConfigReader.getString(vendor, "Touchpoint");
                break;
            }
        }
    }

    @Override
    protected void startOfferWall() {
        // Touchpoint, integration code and user id are all required. A missing one passes control
        // to load().
        if (integrationCode == null || touchpoint == null||userId == null) {
            Logger2.error("integrationCode or userId is null: (" + (integrationCode == null) + ", " + (touchpoint == null) + ", " + (userId == null) + ")");
            load();
            return;
        }
        // A new api handle is obtained on every show and kept in obroRioApi.
        obroRioApi = com.obrorio.android.a.a_2.a(activity);
        obroRioApi.a(userId);
        obroRioApi.a(touchpoint, integrationCode);
        obroRioApi.a(callbackListener);

        // This reports success immediately rather than waiting for the touchpoint data to load.
        obroRioApi.e(touchpoint);
        // Without waiting for the touchpoint data to be loaded
        reportResult("Request", "Succ");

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
        return Vendor.OBRORIO;
    }
}
