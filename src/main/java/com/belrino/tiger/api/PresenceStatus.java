/*
 * Presence states; isAvailable is true only for ONLINE and BUSY, not for CONNECTING.
 */
package com.belrino.tiger.api;

public enum PresenceStatus {
    UNKNOWN,
    ONLINE,
    OFFLINE,
    BUSY,
    CONNECTING;

    private PresenceStatus() {
    }

    public boolean isAvailable() {
        return ONLINE == this || BUSY == this;
    }
}
