/*
 * Call lifecycle states; isActive is true for every state except IDLE, including HOLD.
 */
package com.belrino.tiger.api;

public enum CallState {
    IDLE,
    DIALING,
    RINGING,
    CONNECTING,
    ACTIVE,
    HOLD;

    private CallState() {
    }

    public boolean isActive() {
        return this != IDLE;
    }
}
