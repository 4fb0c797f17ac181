/*
 * Records free-dollar analytics events. Each static method builds its own PendingDataCache, puts
 * one or more values under a single event name keyed by parameter name, and calls flush once at
 * the end. The paying type goes on every event. The out-of-app alert and page handlers also carry
 * an amount and a count, and logGetClicked picks its event name from the credits source.
 */
package com.tormerio.virtualcurrency.freecredit;

import com.tormerio.remote.config.RemoteConfigManager;
import com.zalrano.lion.setting.CreditsSource;
import com.belrino.tiger.util.PendingDataCache;

public class FreeDollarAnalytics {

    /**
     * The event name comes from the source. The amount is read from remote config under
     * Application/Promotion/OfferWallOptimize/FreeDollarMonthly/MaximumDollar, so it follows the
     * current config, not a caller's value. For example, FROM_EARN_SECOND_PAGE_IN_APP with a
     * configured 5 puts UserPayingType and FreeDollarAmount "5" under
     * FreeDollar_InAppPage_GetClicked.
     */
    public static void logGetClicked(CreditsSource source, String payingType) {
        int amount = RemoteConfigManager.getDefault().getInt(0,
                new String[]{"Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly", "MaximumDollar"});
        // The switch has no default branch, so only the three sources listed below assign a name
        // here.
        String eventname = null;
        switch (source) {
            case FROM_EARN_FIRST_PAGE:
                eventname = "FreeDollar_FirstPage_GetClicked";
                break;
            case FROM_EARN_SECOND_PAGE_IN_APP:
                eventname = "FreeDollar_InAppPage_GetClicked";
                break;
            case FROM_EARN_SECOND_PAGE_OUT_APP_STYLE2:
                eventname = "FreeDollar_OutOfAppPage_GetClicked";
                break;
        }
        PendingDataCache dataCache = new PendingDataCache();
        dataCache.put(eventname, "UserPayingType", payingType);
        dataCache.put(eventname, "FreeDollarAmount", String.valueOf(amount));
        dataCache.flush();
    }

    public static void logReminderSet(String payingType) {
        PendingDataCache dataCache = new PendingDataCache();
        dataCache.put("FreeDollar_Reminder_Set", "UserPayingType", payingType);
        dataCache.flush();
    }

    /**
     * Both numbers are stored as decimal strings, and livedays is recorded under the
     * NotificationMissed key; amount 3 with livedays 2 gives "3" and "2".
     */
    public static void logOutOfAppAlertGetClicked(String payingType, int amount, int livedays) {
        PendingDataCache dataCache = new PendingDataCache();
        dataCache.put("FreeDollar_OutOfAppAlert_GetClicked", "UserPayingType", payingType);
        dataCache.put("FreeDollar_OutOfAppAlert_GetClicked", "FreeDollarAmount", String.valueOf(amount));
        dataCache.put("FreeDollar_OutOfAppAlert_GetClicked", "NotificationMissed", String.valueOf(livedays));
        dataCache.flush();
    }

    /**
     * from is logged as given under Page; EarnCreditPageActivity passes labels such as FirstPage
     * or OutOfAppAlert.
     */
    public static void logViewed(String payingType, String from) {
        PendingDataCache dataCache = new PendingDataCache();
        dataCache.put("FreeDollar_Viewed", "UserPayingType", payingType);
        dataCache.put("FreeDollar_Viewed", "Page", from);
        dataCache.flush();
    }
    public static void logNotificationGetClicked(String payingType) {
        PendingDataCache dataCache = new PendingDataCache();
        dataCache.put("FreeDollar_Notification_GetClicked", "UserPayingType", payingType);
        dataCache.flush();
    }
    public static void logOutOfAppAlertLaterClicked(String payingType, int amount, int livedays) {
        PendingDataCache dataCache = new PendingDataCache();
        dataCache.put("FreeDollar_OutOfAppAlert_LaterClicked", "UserPayingType", payingType);
        dataCache.put("FreeDollar_OutOfAppAlert_LaterClicked", "FreeDollarAmount", String.valueOf(amount));
        dataCache.put("FreeDollar_OutOfAppAlert_LaterClicked", "NotificationMissed", String.valueOf(livedays));
        dataCache.flush();
    }
    public static void logNotificationReceived(String payingType) {
        PendingDataCache dataCache = new PendingDataCache();
        dataCache.put("FreeDollar_Notification_Received", "UserPayingType", payingType);
        dataCache.flush();
    }
    /**
     * Takes the same three parameters as the alert variant but logs them under the out-of-app page
     * event; the activity passes its stored show count as livedays.
     */
    public static void logOutOfAppPageLaterClicked(String payingType, int amount, int livedays) {
        PendingDataCache dataCache = new PendingDataCache();
        dataCache.put("FreeDollar_OutOfAppPage_LaterClicked", "UserPayingType", payingType);
        dataCache.put("FreeDollar_OutOfAppPage_LaterClicked", "FreeDollarAmount",  String.valueOf(amount));
        dataCache.put("FreeDollar_OutOfAppPage_LaterClicked", "NotificationMissed",  String.valueOf(livedays));
        dataCache.flush();
    }

}
