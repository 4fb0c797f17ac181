// Stand-in for the Flurry Analytics SDK's FlurryAgent (session and event reporting): a plain
// in-process recorder; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static int openSessions = 0;
    private static boolean logEnabled = false;
    private static String userId;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * The real FlurryAgent reports events to Flurry's servers; this stub only appends the event id
     * to a local list and drops the parameters unless logging is on.
     */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        events.add(eventId);
        if (logEnabled) {
            Log.d(TAG, eventId + " " + (parameters == null ? new HashMap<String, String>() : parameters));
        }
    }
}
