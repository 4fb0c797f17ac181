/*
 * Stand-in for the video-ad SDK's (SuperSonic, renamed) BrandConnect state listener.
 */
package com.lanrania.sdk.android.listeners;

import com.lanrania.sdk.android.BrandConnectParameters;

public interface OnBrandConnectStateChangedListener {
    void onInitSuccess(BrandConnectParameters params);

    void onInitFail(String error);

    void noMoreOffers();

    void onAdFinished(String offerTitle, int offerRate);
}
