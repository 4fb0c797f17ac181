package com.tormerio.session;

/** Switches of the framework session. */
public class SessionFlags {
    public static boolean enabled = false;
}
