package com.tormerio.session;

/** State of the current framework session. */
public class SessionState {
    /** An alert was already shown in this session. */
    public static boolean alertShown = false;
}
