// Stand-in for the AppsFlyer install-tracking SDK (under the name com.tracker.AppsFlyerTracker):
// records that tracking was sent; nothing is sent anywhere.
package com.tracker;

import android.content.Context;

public class AppsFlyerTracker {
    private static String appKey;
    private static int trackingsSent = 0;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static synchronized void sendTracking(Context context) {
        trackingsSent++;
    }
}
