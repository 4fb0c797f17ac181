// Stand-in for the Tapjoy SDK's TapjoyLog switch.
package com.tapjoy;

public class TapjoyLog {
    private static boolean enabled = false;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }
}
