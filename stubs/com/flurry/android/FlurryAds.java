// Stand-in for the Flurry Ads SDK's FlurryAds: no ad ever fills; a fetch reports
// spaceDidFailToReceiveAd to the listener on the main thread.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Map;

public final class FlurryAds {
    private static FlurryAdListener listener;

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener adListener) {
        listener = adListener;
    }

    public static void setUserCookies(Map<String, String> cookies) {
    }

    public static boolean isAdReady(String adSpace) {
        return false;
    }

    /**
     * Unlike the real Flurry SDK, which requests an ad and can report spaceDidReceiveAd, this stub
     * never loads one and always posts spaceDidFailToReceiveAd.
     */
    public static void fetchAd(Context context, final String adSpace, ViewGroup container, FlurryAdSize size) {
        final FlurryAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.spaceDidFailToReceiveAd(adSpace);
                }
            }
        });
    }

    public static void displayAd(Context context, String adSpace, ViewGroup container) {
        if (listener != null) {
            listener.onRenderFailed(adSpace);
        }
    }

    public static void removeAd(Context context, String adSpace, ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
