/*
 * Run by the offer wall's delayed Handler post; it reports Showed/Succ and then sets
 * RESULT_SUCCESS on the adapter.
 */
package com.tormerio.h.rewards.vendors;

import com.tormerio.rewards.ResultCode;

class SuperSonicDelayedShowTask implements Runnable {
    final SuperSonicAdapter adapter;


    SuperSonicDelayedShowTask(SuperSonicAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void run() {
        adapter.reportResult("Showed", "Succ");
        adapter.setResult(ResultCode.RESULT_SUCCESS);
    }
}
