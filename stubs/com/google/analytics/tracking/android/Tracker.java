// Stand-in for Google Analytics for Android v2's Tracker: keeps the custom dimensions and the
// events it was given; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<Integer, String> customDimensions = new HashMap<Integer, String>();
    private final List<String> events = new ArrayList<String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setCustomDimension(int index, String value) {
        customDimensions.put(index, value);
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        events.add(category + "/" + action + "/" + label + "/" + value);
    }
}
