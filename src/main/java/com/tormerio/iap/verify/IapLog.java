package com.tormerio.iap.verify;

import com.tormerio.log.Logger2;

/**
 * Debug log of the purchase library, under its own tag.
 */
public class IapLog {
    private static final String TAG = "iHSIap";

    public static void debug(String message) {
        Logger2.debug(TAG, message);
    }
}
