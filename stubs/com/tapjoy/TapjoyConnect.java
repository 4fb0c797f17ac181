// Stand-in for the Tapjoy SDK's TapjoyConnect: connects nowhere and has no offers; showOffers
// reports getOffersResponseFailed.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    private static TapjoyConnect instance;
    private final String appId;
    private String userId;
    private TapjoyViewNotifier viewNotifier;

    private TapjoyConnect(String appId) {
        this.appId = appId;
    }

    /**
     * The real SDK connects to Tapjoy with this key; here the context and key are ignored and
     * nothing connects.
     */
    public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(appId);
    }

    /** Null before requestTapjoyConnect. */
    public static synchronized TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        this.viewNotifier = notifier;
    }

    public void showOffers(TapjoyOffersNotifier notifier) {
        if (notifier != null) {
            notifier.getOffersResponseFailed("no offers available");
        }
    }
}
