/*
 * Stand-in for the offer-wall SDK's (ObroRio, shrunk names) entry point: a(activity) = instance,
 * a(uid) = user, a(touchpoint, code) = touchpoint set-up, a(listener), e(touchpoint) = show.
 * Plain: no content is ever filled, so a show answers a(touchpoint).
 */
package com.obrorio.android.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static a_2 instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> touchpoints = new HashMap<String, String>();
    private String userId;
    private b listener;

    public static synchronized a_2 a(Activity activity) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(String uid) {
        userId = uid;
    }

    public void a(String touchpoint, String integrationCode) {
        touchpoints.put(touchpoint, integrationCode);
    }

    public void a(b callback) {
        listener = callback;
    }

    public void e(final String touchpoint) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(touchpoint);
                }
            }
        });
    }
}
