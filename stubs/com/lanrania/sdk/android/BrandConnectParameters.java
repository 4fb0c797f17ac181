/*
 * Stand-in for the video-ad SDK's (SuperSonic, renamed) BrandConnect parameters, handed to
 * onInitSuccess: the number of videos available.
 */
package com.lanrania.sdk.android;

public class BrandConnectParameters {
    private final int availableAds;

    public BrandConnectParameters(int availableAds) {
        this.availableAds = availableAds;
    }

    public int getAvailableAds() {
        return availableAds;
    }

    @Override
    public String toString() {
        return "BrandConnectParameters{availableAds=" + availableAds + "}";
    }
}
