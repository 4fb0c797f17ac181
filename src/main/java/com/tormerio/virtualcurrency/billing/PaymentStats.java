/*
 * Reports payment and credit events for analytics. Most methods fill a fresh PendingDataCache with
 * an event name plus parameter name and value pairs and flush it at once. The two viewed events go
 * straight to Analytics.logEvent without parameters. getRegionCode turns a phone-number string
 * into the region code logged with the success events.
 */
package com.tormerio.virtualcurrency.billing;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.tormerio.analytics.Analytics;
import com.tormerio.virtualcurrency.api.PayingUserType;
import com.zalrano.lion.setting.CreditsSource;
import com.belrino.tiger.util.PendingDataCache;
import com.belrino.tiger.util.PhoneNumberUtils;

public class PaymentStats {


    /**
     * selfUrl is treated as a phone number; verifyInvoice passes the server's uid here, so the
     * logged region is whatever that uid parses to.
     */
    public static void logFortumoSucceed(String amount, String selfUrl) {
        PendingDataCache pendingDataCache = new PendingDataCache();
        pendingDataCache.put("IAP_Fortumo_Succeed", "Amount", amount);
        pendingDataCache.put("IAP_Fortumo_Succeed", "SelfNumberRegion", getRegionCode(selfUrl));
        pendingDataCache.flush();
    }

    public static void logGoogleSucceed(String amount, String selfUrl) {
        PendingDataCache pendingDataCache = new PendingDataCache();
        pendingDataCache.put("IAP_Google_Succeed", "Amount", amount);
        pendingDataCache.put("IAP_Google_Succeed", "SelfNumberRegion", getRegionCode(selfUrl));
        pendingDataCache.flush();
    }

    public static void logFortumoFailed(String failReason) {
        PendingDataCache pendingDataCache = new PendingDataCache();
        pendingDataCache.put("IAP_Fortumo_Failed", "failReason", failReason);
        pendingDataCache.flush();
    }

    public static void logFortumoViewed() {
        Analytics.getInstance().logEvent("IAP_Fortumo_Viewed");
    }

    public static void logGoogleViewed() {
        Analytics.getInstance().logEvent("IAP_Google_Viewed");
    }

    /**
     * AvailableChannel encodes which whitelists matched, and only matching channels report
     * support. Example: first whitelist only, with purchase supported, gives "G" plus a single
     * availability parameter "YES". Both matched gives "FG" with two availability parameters, and
     * neither gives "None" with no availability parameter.
     */
    public static void logChannelChecked(boolean isGoogleWhiteListUser, boolean isGooglePurchaseSupported, boolean isFortumoWhiteListUser, boolean isFortumoSupported) {
        PendingDataCache pendingDataCache = new PendingDataCache();
        String AvailableChannel = "None";
        if (isGoogleWhiteListUser && isFortumoWhiteListUser) {
            AvailableChannel = "FG";
            pendingDataCache.put("IAP_Channel_Checked", "GoogleAvailable", isGooglePurchaseSupported ? "YES" : "NO");
            pendingDataCache.put("IAP_Channel_Checked", "FortumoAvailable", isFortumoSupported ? "YES" : "NO");
        } else if (isGoogleWhiteListUser) {
            AvailableChannel = "G";
            pendingDataCache.put("IAP_Channel_Checked", "GoogleAvailable", isGooglePurchaseSupported ? "YES" : "NO");
        } else if (isFortumoWhiteListUser) {
            AvailableChannel = "F";
            pendingDataCache.put("IAP_Channel_Checked", "FortumoAvailable", isFortumoSupported ? "YES" : "NO");
        }
        pendingDataCache.put("IAP_Channel_Checked", "AvailableChannel", AvailableChannel);
        pendingDataCache.flush();
    }

    /**
     * The enum constant's name, such as IapPreferUser, is the logged value.
     */
    public static void logUserPayingType(PayingUserType userPayingType) {
        PendingDataCache pendingDataCache = new PendingDataCache();
        pendingDataCache.put("UserType_Check", "UserPayingType", userPayingType.toString());
        pendingDataCache.flush();
    }

    public static void logGetCreditsEntered(CreditsSource source, String userType) {
        PendingDataCache pendingDataCache = new PendingDataCache();
        pendingDataCache.put("GetCredits_Entered", "From", source.toString());
        pendingDataCache.put("GetCredits_Entered", "UserPayingType", userType);
        pendingDataCache.flush();
    }
    /**
     * Both counts are logged as decimal strings, so 0 becomes "0".
     */
    public static void logMonthlyEarned(int monthEarn, int monthCount) {
        PendingDataCache pendingDataCache = new PendingDataCache();
        pendingDataCache.put("FreeDollar_MonthlyEarned", "Amount", String.valueOf(monthEarn));
        pendingDataCache.put("FreeDollar_MonthlyEarned", "Count", String.valueOf(monthCount));
        pendingDataCache.flush();
    }
    /**
     * After PhoneNumberUtils.normalizeNumber, parsing uses the unknown region ZZ as default, so
     * only numbers carrying an international prefix (leading +) resolve. A parse failure leaves ZZ
     * as the result.
     */
    private static String getRegionCode(String input) {
        String customizedPhoneNumber = PhoneNumberUtils.normalizeNumber(input);
        String countryCodes = "ZZ";
        try {
            PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(customizedPhoneNumber, countryCodes);
            countryCodes = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return countryCodes;
    }
}
