/*
 * Base event that carries the EventType EventManager uses to route it.
 */
package com.tormerio.event;

public class AppEvent {
    protected EventType type;

    public AppEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

}
