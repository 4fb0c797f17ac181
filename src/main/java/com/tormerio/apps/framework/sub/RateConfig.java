/*
 * Holds the default push mode used when resolving the push policy, and returns the rates base
 * address, choosing the development one in debug mode.
 */
package com.tormerio.apps.framework.sub;

import com.tormerio.push.gcm.PushMode;
import com.tormerio.log.Logger;

public class RateConfig {
    public static final PushMode defaultPushPolicy = PushMode.GCM_ONLY;

    public static String getRatesUrl() {
        if (Logger.isDebugMode()) {
            return "http://dev-config.example/android/rates/";
        } else {
            return "http://cdn.example/app/rates/";
        }
    }
}
