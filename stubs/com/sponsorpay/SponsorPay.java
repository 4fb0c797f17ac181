/*
 * Stand-in for the SponsorPay SDK's start call: keeps the session credentials.
 */
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {
    static String appId;
    static String userId;
    static String securityToken;

    public static String start(String appId, String userId, String securityToken, Activity activity) {
        SponsorPay.appId = appId;
        SponsorPay.userId = userId;
        SponsorPay.securityToken = securityToken;
        return appId + "_" + userId;
    }
}
