/*
 * Stand-in for the video and offer-wall SDK (SuperSonic, renamed) publisher agent. Plain: it keeps
 * its lifecycle state and fills no ads, so a BrandConnect init answers noMoreOffers and an offer
 * wall shows nothing.
 */
package com.lanrania.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrania.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.Map;

public class LanraNiaPublisherAgent {
    private static LanraNiaPublisherAgent instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBrandConnectStateChangedListener listener;
    private boolean allowMultiInitCalls;
    private boolean initialized;
    private boolean resumed;
    private boolean refreshInterval;

    public static synchronized LanraNiaPublisherAgent getInstance(Activity activity) {
        if (instance == null) {
            instance = new LanraNiaPublisherAgent();
        }
        return instance;
    }

    public void applictionPaused() {
        resumed = false;
    }

    public void applictionStopped(Context context) {
        resumed = false;
    }

    public void applictionResumed() {
        resumed = true;
    }

    public void applicationRestarted(Activity activity) {
        resumed = true;
    }

    public void release() {
        listener = null;
        initialized = false;
    }

    public void setIsRefreshInterval(boolean refresh) {
        refreshInterval = refresh;
    }

    public void setAllowMultiInitCalls(boolean allow) {
        allowMultiInitCalls = allow;
    }

    public void setmOnBrandConnectStateChangedListener(OnBrandConnectStateChangedListener l) {
        listener = l;
    }

    public void initializeBrandConnect(Activity activity, String applicationKey, String userId,
                                       OnBrandConnectStateChangedListener l, Map extraParameters) {
        if (initialized && !allowMultiInitCalls) {
            return;
        }
        initialized = true;
        listener = l;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.noMoreOffers();
                }
            }
        });
    }

    /**
     * Empty in this stub, so no video plays and the listener never gets onAdFinished; the real
     * agent shows a video and reports when it ends.
     */
    public void showBrandConnect(Activity activity) {
    }

    public void showOfferWall(Activity activity, String applicationKey, String userId) {
    }
}
