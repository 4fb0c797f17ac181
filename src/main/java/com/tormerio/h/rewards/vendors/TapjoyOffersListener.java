package com.tormerio.h.rewards.vendors;

import com.tormerio.log.Logger2;
import com.tormerio.rewards.ResultCode;
import com.tapjoy.TapjoyOffersNotifier;

class TapjoyOffersListener implements TapjoyOffersNotifier {
    final TapjoyAdapter adapter;


    TapjoyOffersListener(TapjoyAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void getOffersResponse() {
        Logger2.debug("getOffersResponse ");
        // Sets success without notifying; the listener is told when the view closes.
        adapter.result = ResultCode.RESULT_SUCCESS;
        adapter.reportResult("Showed", "Succ");
    }


    @Override
    public void getOffersResponseFailed(String error) {
        Logger2.debug("getOffersResponseFailed " + error);
        adapter.reportResult("Showed", "Fail");
        adapter.result = ResultCode.RESULT_RESOURCE_LOAD_FAIL;

        // Falls back to load() (the next vendor, or the failure) unless the wall is open; an open
        // wall reports the failure result when it closes.
        if (!adapter.offerWallOpen) adapter.load();
    }
}
