/*
 * Decides whether to show a rate-the-app alert, using config thresholds and usage statistics.
 * loadConfig reads probability, days, minutes and use count from the regional conditions of
 * "RateAlert", plus the "Alert" map. createAlert and showDialog each run checkShowConditions
 * afresh and store the result in shouldShow. When it passes, they log analytics and then either
 * hand the map to createAndShow or build and show an AnimatedAlertDialog themselves. A stored "no
 * pop-up forever" preference vetoes the alert in every case.
 */
package com.tormerio.alert;

import com.tormerio.analytics.Analytics;
import com.tormerio.usage.UsageStats;
import com.tormerio.util.AppContext;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.util.Prefs;

import java.util.Date;
import java.util.Map;
import java.util.Random;

public class RateAlertManager2 extends BaseAlert {
    private static RateAlertManager2 instance;

    /**
     * Minimum days since first use; checkShowConditions compares it in seconds.
     */
    private int daysFromFirstUse;
    /**
     * Minimum total use time in minutes, turned into seconds by the check.
     */
    private double accumulatedUseTime;
    /**
     * Starts at 5, but loadConfig replaces it with the configured value, or with 0 when regional
     * conditions exist without "UseCount".
     */
    private int useCount = 5;
    private int probability = 0;

    private Map alertData;
    private boolean shouldShow = false;

    public static synchronized RateAlertManager2 getInstance() {
        if (null == instance) {
            instance = new RateAlertManager2();
        }
        return instance;
    }
    private RateAlertManager2() {
    }

    private boolean checkShowConditions() {
        boolean shouldShow = false;
        if (alertData != null && !alertData.isEmpty()) {
            UsageStats usageStats = UsageStats.getInstance();
            // Despite its name, this holds seconds since first use (milliseconds / 1000); for
            // example, 3 configured days need 3 × 86400 = 259200 seconds.
            int daysUsed = (int) (((new Date()).getTime() - usageStats.getFirstUseDate().getTime()) / 1000);
            boolean neverRemind = Prefs.getBoolean("HSRateAlertNoPopUpForever");
            int randomProbability = (new Random()).nextInt(100);

            // All five conditions must hold; the random roll is drawn even when an earlier
            // condition already fails.
            shouldShow = !neverRemind
                    && daysUsed >= 24 * 60 * 60 * daysFromFirstUse
                    && usageStats.getTotalUseTime() >= accumulatedUseTime * 60
                    && usageStats.getUseCount() >= useCount
                    && randomProbability < probability;
        }

        return shouldShow;
    }

    public void loadConfig(Map configMap) {
        Map config = ConfigReader.getMap(configMap, "RateAlert");
        if (null == config) {
            return;
        }
        Map regionalConditions = AlertManager.getRegionalConditions(config);
        // Without regional conditions the earlier values, or the field defaults, stay in effect.
        if (null != regionalConditions) {
            probability = ConfigReader.getInt(regionalConditions, 0, new String[]{"Probability"});
            daysFromFirstUse = ConfigReader.getInt(regionalConditions, 0, new String[]{"DaysFromFirstUse"});
            // The integer config value is stored in a double and multiplied by 60 in the check.
            accumulatedUseTime = ConfigReader.getInt(regionalConditions, 0, new String[]{"AccumulatedUseTime"});
            useCount = ConfigReader.getInt(regionalConditions, 0, new String[]{"UseCount"});
        }
        Logger2.debug("rate alert show conditions: probability =  " +  probability + ",days = " + daysFromFirstUse + ", used time = "
                        + accumulatedUseTime + ", used count = " + useCount);

        alertData = ConfigReader.getMap(config, "Alert");
        Logger2.debug("rate alert = " + alertData);
    }

    /**
     * Any value set here is overwritten by the next createAlert or showDialog, since both reassign
     * shouldShow.
     */
    public void setShouldShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    public void reset() {
        if (alertData != null) {
            alertData.clear();
        }
        shouldShow = false;
    }

    public AlertDialogView createAlert() {
        AlertDialogView alert = null;
        // Evaluated on every call, so each call makes a new random roll.
        shouldShow = checkShowConditions();
        Logger2.debug("check show rate alert result is = " + shouldShow);

        if (shouldShow) {
            Analytics.getInstance().logEvent("HSRateAlert_Showed");
            Analytics.getInstance().sendCategoryEvent("iHandyAlerts_Events",
                    "iHandyAlerts_RateAlert_Showed", AppContext.context.getPackageName(), null);
            alert = createAndShow(alertData, AlertType.HSRateAlert);
        }
        return alert;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public AnimatedAlertDialog showDialog() {
        AnimatedAlertDialog dialog = null;
        shouldShow = checkShowConditions();

        if (shouldShow) {
            Analytics.getInstance().logEvent("HSRateAlert_Showed");
            Analytics.getInstance().sendCategoryEvent("iHandyAlerts_Events",
                    "iHandyAlerts_RateAlert_Showed", AppContext.context.getPackageName(), null);
            // Shows the dialog on the current activity directly instead of going through
            // createAndShow.
            dialog = new AnimatedAlertDialog(AppContext.activity, alertData, AlertManager.getInstance());
            dialog.show();
        }
        return dialog;
    }

}
