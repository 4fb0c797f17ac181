/*
 * Carries an Android Context together with an application key, user id and untyped extra-parameter
 * map. All four are set in the constructor and can be read or replaced through plain getters and
 * setters.
 */
package com.lanrania.sdk.android;

import android.content.Context;

import java.util.Map;

public class SuccessMessageObj {


    private String applicationKey;
    private String applicationUserId;
    /**
     * Kept by reference, so whatever Context is passed stays reachable for as long as this object
     * is.
     */
    private Context context;
    private Map extraParameters;

    /**
     * Context comes first here, ahead of the key and user id; all arguments are stored as given,
     * nulls included.
     */
    public SuccessMessageObj(Context context, String applicationKey,String applicationUserId,Map extraParameters){
        this.context = context;
        this.applicationKey = applicationKey;
        this.applicationUserId = applicationUserId;
        this.extraParameters = extraParameters;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public String getApplicationUserId() {
        return applicationUserId;
    }

    public Context getContext() {
        return context;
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

    public void setContext(Context context) {
        this.context = context;
    }

    public void setExtraParameters(Map extraParameters) {
        this.extraParameters = extraParameters;
    }
}
