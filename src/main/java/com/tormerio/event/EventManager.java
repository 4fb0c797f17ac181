/*
 * Routes events to listeners by type through one shared, eagerly created instance. subscribe adds
 * a listener to its type's list once, ignoring null and duplicates found by equals. dispatch calls
 * every listener of the event's type in subscription order on the caller's thread, holding that
 * list's lock.
 */
package com.tormerio.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventManager {

    private HashMap listenersByType = null;

    private static EventManager instance = new EventManager();

    private EventManager() {
        listenersByType = new HashMap();

        // Each EventType gets an empty list up front, so lookups for any constant find a list, and
        // the map is not changed after construction.
        EventType[] types = EventType.values();
        for (EventType type : types) {
            listenersByType.put(type, new ArrayList());
        }
    }

    public static EventManager getInstance() {
        return instance;
    }

    public void dispatch(AppEvent event) {
        List<OnEventListener> list = (List<OnEventListener>) listenersByType.get(event.getType());
        if (list != null && list.size() > 0) {
            synchronized (list) {
                for (OnEventListener listener : list) {
                    listener.onEvent(event);
                }
            }
        }
    }

    public void subscribe(EventType type, OnEventListener listener) {
        if (listener == null) {
            return;
        }

        List<OnEventListener> list = (List<OnEventListener>) listenersByType.get(type);
        if (list != null) {
            synchronized (list) {
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }
    }

}
