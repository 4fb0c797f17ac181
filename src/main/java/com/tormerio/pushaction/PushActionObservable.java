package com.tormerio.pushaction;

import java.util.Observable;

/**
 * Announces the sessions of the push screens to its observers (FrameworkApp), the way the app's
 * own screens do through NotificationCenter: the argument is a Long, 0 when the first push screen
 * starts and the end time (ms) when the last one stops.
 */
public class PushActionObservable extends Observable {
    private static final PushActionObservable instance = new PushActionObservable();

    private int startedActivities;

    public static PushActionObservable getInstance() {
        return instance;
    }

    private PushActionObservable() {
    }

    synchronized void onActivityStarted() {
        startedActivities++;
        if (startedActivities == 1) {
            post(0L);
        }
    }

    synchronized void onActivityStopped() {
        if (startedActivities == 0) {
            return;
        }
        startedActivities--;
        if (startedActivities == 0) {
            post(System.currentTimeMillis());
        }
    }

    private void post(long value) {
        setChanged();
        notifyObservers(Long.valueOf(value));
    }
}
