/*
 * Maps BrandConnect initialisation callbacks onto a SuperSonicAdapter request. The failure and
 * no-offer paths hide the loading indicator, cancel the timeout, report the outcome, shut the
 * agent down and fall back to load(). Success shows the video if the activity is still present,
 * shuts the agent down and notifies the listener.
 */
package com.tormerio.h.rewards.vendors;

import com.tormerio.log.Logger2;
import com.tormerio.rewards.ResultCode;
import com.lanrania.sdk.android.BrandConnectParameters;
import com.lanrania.sdk.android.listeners.OnBrandConnectStateChangedListener;

class SuperSonicBrandConnectListener implements OnBrandConnectStateChangedListener {

    final SuperSonicAdapter adapter;

    SuperSonicBrandConnectListener(SuperSonicAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void noMoreOffers() {
        Logger2.debug("noMoreOffers()");
        adapter.dismissLoading();
        adapter.cancelTimeout();
        adapter.reportResult("Request", "NoOffer");
        adapter.shutdownAgent(adapter.activity);
        adapter.load();
    }

    /**
     * Sets success through setResult when the video finishes, separately from the result already
     * set in onInitSuccess.
     */
    @Override
    public void onAdFinished(String offerTitle, int offerRate) {
        Logger2.debug("onAdFinished(" + offerTitle + "," + offerRate + ")");
        adapter.setResult(ResultCode.RESULT_SUCCESS);
    }

    @Override
    public void onInitFail(String error) {
        Logger2.debug("onInitFail(" + error + ")");
        adapter.reportResult("Request", "Fail");
        adapter.dismissLoading();
        adapter.cancelTimeout();
        adapter.shutdownAgent(adapter.activity);
        adapter.load();
    }

    @Override
    public void onInitSuccess(BrandConnectParameters params) {
        Logger2.debug("onInitSuccess() ,BrandConnectParameters = " + params);
        adapter.dismissLoading();
        adapter.cancelTimeout();
        // Loading and timeout are cleared before this check. A cancelled request therefore still
        // dismisses its indicator, but shows nothing and does not reach shutdownAgent.
        if (adapter.cancelled) {
            return;
        }
        adapter.reportResult("Request", "Succ");
        if (adapter.activity != null) {
            adapter.agent.showBrandConnect(adapter.activity);
            adapter.result = ResultCode.RESULT_SUCCESS;
            adapter.reportResult("Showed", "Succ");
        } else {
            Logger2.warning("parent activity is destroyed!!!");
            adapter.result = ResultCode.RESULT_RESOURCE_LOAD_FAIL;
        }
        // shutdownAgent runs whether or not the video was shown. notifyListener comes last, so the
        // listener sees the final result.
        adapter.shutdownAgent(adapter.activity);

        adapter.notifyListener();
    }


}
