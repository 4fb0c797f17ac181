/*
 * Callback told when a call session changes; it receives that session.
 */
package com.belrino.tiger.api;

public abstract interface CallListener {
    public abstract void onSessionChanged(CallSession callSession);
}
