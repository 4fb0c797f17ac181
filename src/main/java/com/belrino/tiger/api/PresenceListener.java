/*
 * Told of presence changes with the old status, the new status and an int reason.
 */
package com.belrino.tiger.api;

public abstract interface PresenceListener {
    public abstract void onPresenceChanged(PresenceStatus oldStatus, PresenceStatus newStatus, int reason);
}
