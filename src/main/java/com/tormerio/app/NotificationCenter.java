package com.tormerio.app;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.util.Prefs;

import java.util.Observable;

/**
 * Announces framework sessions to its observers (FrameworkApp): the argument is a Long, 0 when a
 * session starts and the end time (ms) when it ends. BaseActivity and BaseSimpleActivity count
 * their onStart/onStop here: the first start begins a session, and the last stop ends it once
 * "SessionEndTimeout" (ms, from the remote config) passes without another start.
 */
public class NotificationCenter extends Observable {
    private static final NotificationCenter instance = new NotificationCenter();

    private int startedActivities = 0;
    private boolean sessionStarted = false;
    private Runnable pendingEnd;
    private Handler handler;

    public static NotificationCenter getInstance() {
        return instance;
    }

    private NotificationCenter() {
    }

    /** From an activity's onStart (main thread). */
    public void onActivityStarted() {
        if (pendingEnd != null) {
            handler.removeCallbacks(pendingEnd);
            pendingEnd = null;
        }
        startedActivities++;
        if (!sessionStarted) {
            sessionStarted = true;
            post(0L);
        }
    }

    /** From an activity's onStop (main thread). */
    public void onActivityStopped() {
        if (startedActivities > 0) {
            startedActivities--;
        }
        if (startedActivities > 0 || !sessionStarted) {
            return;
        }
        final long endTime = System.currentTimeMillis();
        long timeout = Prefs.getLong("SessionEndTimeout");
        if (timeout <= 0) {
            endSession(endTime);
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        pendingEnd = new Runnable() {
            @Override
            public void run() {
                pendingEnd = null;
                endSession(endTime);
            }
        };
        handler.postDelayed(pendingEnd, timeout);
    }

    private void endSession(long endTime) {
        sessionStarted = false;
        post(endTime);
    }

    private void post(long value) {
        setChanged();
        notifyObservers(Long.valueOf(value));
    }
}
