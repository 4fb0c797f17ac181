package com.tormerio.utils;

import com.tormerio.usage.UsageStats;

/**
 * Set-up the framework needs before its services start: the launch history is brought up to date
 * (the first-launch and update flags are worked out).
 */
public class AppInitializer {

    public static void initialize() {
        UsageStats.getInstance();
    }
}
