/*
 * A single call: its id, type, direction, CallState, start, connect and duration times, quality,
 * and local and remote numbers, remote name and caller id. It also offers accept2, reject2 and
 * release3, hold, mute and hangUp controls, plus attaching and detaching an Android Handler.
 */
package com.belrino.tiger.api;

import android.os.Handler;

public abstract interface CallSession {
    public abstract String getSessionId();

    public abstract CallType getCallType();

    public abstract boolean isOutgoing();

    public abstract CallState getState();

    public abstract long getDuration();

    public abstract long getStartTime();

    public abstract long getConnectTime();

    public abstract int getQuality();

    public abstract String getLocalNumber();

    public abstract String getRemoteNumber();
    public abstract String getRemoteName();
    public abstract String getCallerId();
    public abstract void accept2();

    public abstract void reject2();

    public abstract void release3();

    public abstract void attachHandler(Handler handler);

    public abstract void detachHandler(Handler handler);

    public abstract void setOnHold(boolean onHold);

    public abstract void setMuted(boolean muted);

    public abstract void hangUp();
}
