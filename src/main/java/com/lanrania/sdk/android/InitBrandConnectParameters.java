/*
 * Holds the application key, application user id and an untyped map of extra parameters given at
 * construction. Each value can be read back or replaced through its getter and setter; nothing is
 * checked, and the caller's map reference is the one stored.
 */
package com.lanrania.sdk.android;

import java.util.Map;

public class InitBrandConnectParameters {
    private String      applicationKey;
    private String      applicationUserId;
    /**
     * Raw Map, so keys and values are untyped and callers must cast what they read.
     */
    private Map         extraParameters;

    /**
     * Stores the three arguments as given, with no null checks.
     */
    public InitBrandConnectParameters(String              appKey,
                                      String              appUserId,
                                      Map                 extraParams)
    {

        this.applicationKey     = appKey;
        this.applicationUserId  = appUserId;
        this.extraParameters    = extraParams;
    }


    public String getApplicationKey() {
        return applicationKey;
    }

    public String getApplicationUserId() {
        return applicationUserId;
    }

    public Map getExtraParameters() {
        return extraParameters;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    public void setApplicationUserId(String applicationUserId) {
        this.applicationUserId = applicationUserId;
    }

    public void setExtraParameters(Map extraParameters) {
        this.extraParameters = extraParameters;
    }

}
