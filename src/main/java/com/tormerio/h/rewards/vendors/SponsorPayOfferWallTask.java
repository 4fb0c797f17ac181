package com.tormerio.h.rewards.vendors;

import android.app.Activity;

import com.tormerio.rewards.ResultCode;

/**
 * Runs on its own thread after the offer wall was launched: after a short wait it reports the wall
 * as shown and the request as successful, on the UI thread.
 */
class SponsorPayOfferWallTask implements Runnable {
    final SponsorPayOfferWallAdapter adapter;

    SponsorPayOfferWallTask(SponsorPayOfferWallAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            return;
        }
        Activity activity = adapter.activity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.reportResult("Showed", "Succ");
                adapter.setResult(ResultCode.RESULT_SUCCESS);
            }
        });
    }
}
