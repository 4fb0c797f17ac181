/*
 * Forwards ObroRio SDK callbacks to an ObroRioAdapter. Method a only logs. Method b sets
 * RESULT_SUCCESS and notifies the adapter's listener. Method c does the same as b, but first
 * reports Showed/Succ.
 */
package com.tormerio.h.rewards.vendors;

import com.tormerio.log.Logger2;
import com.tormerio.rewards.ResultCode;

class ObroRioCallbackListener extends com.obrorio.android.a.b {
    final ObroRioAdapter adapter;


    ObroRioCallbackListener(ObroRioAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void a(String touchpointName) {
        Logger2.debug("touchpointName=" + touchpointName);
    }

    @Override
    public void b(String touchpointName) {
        Logger2.debug("touchpointName=" + touchpointName);
        adapter.result = ResultCode.RESULT_SUCCESS;
        adapter.notifyListener();
    }

    @Override
    public void c(String touchpointName) {
        Logger2.debug("touchpointName=" + touchpointName);
        adapter.result = ResultCode.RESULT_SUCCESS;
        adapter.reportResult("Showed", "Succ");
        adapter.notifyListener();
    }

}
