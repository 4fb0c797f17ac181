/*
 * Decides at startup whether to show a first-launch alert or an update alert, using a config map
 * and usage statistics. loadConfig copies the "Alert" submaps of the "FirstLaunchAlert" and
 * "UpdateAlert" blocks, plus a regional "Probability" percentage, into the one shared instance.
 * createAlert tries the first-launch case first and falls back to the update case, logging
 * analytics before passing the chosen map to createAndShow. reset empties the stored maps, so both
 * checks return false until config is loaded again.
 */
package com.tormerio.alert;

import com.tormerio.analytics.Analytics;
import com.tormerio.usage.UsageStats;
import com.tormerio.util.AppContext;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;

import java.util.Map;
import java.util.Random;

public class LaunchAlertManager extends BaseAlert {

    private Map firstLaunchAlert;
    private Map updateAlert;
    /**
     * Percentage from 0 to 100 compared against a random roll; the default of 0 means the update
     * alert never shows until config sets it.
     */
    private int probability;

    private static LaunchAlertManager instance;

    public static synchronized LaunchAlertManager getInstance() {
        if (null == instance) {
            instance = new LaunchAlertManager();
        }
        return instance;
    }

    private LaunchAlertManager() {
    }

    public void loadConfig(Map configMap) {
        // first launch alert
        Map firstLaunch = ConfigReader.getMap(configMap, "FirstLaunchAlert");
        if (firstLaunch != null) {
            Map content = ConfigReader.getMap(firstLaunch, "Alert");
            if (content != null) {
                // Writes go to the shared instance from getInstance, so a later loadConfig
                // overwrites earlier values.
                getInstance().firstLaunchAlert = content;
            }
        }

        // update alert
        Map mapUpdate = ConfigReader.getMap(configMap, "UpdateAlert");
        if (mapUpdate != null) {
            LaunchAlertManager alertMnager = getInstance();
            // Probability comes from the regional conditions of the update block and defaults to 0
            // when absent.
            alertMnager.probability = ConfigReader.getInt(AlertManager.getRegionalConditions(mapUpdate), 0, new String[]{"Probability"});
            alertMnager.updateAlert = ConfigReader.getMap(mapUpdate, "Alert");
        }
    }

    public boolean canShowFirstLaunch() {
        boolean shouldShow = false;
        // A null or empty map means no first-launch alert is configured, whatever the usage stats
        // say.
        if (firstLaunchAlert != null && !firstLaunchAlert.isEmpty()) {
            shouldShow = UsageStats.getInstance().isFirstLaunch();
        }
        return shouldShow;
    }

    public boolean canShowUpdate() {
        boolean shouldShow = false;
        Logger2.debug("iHSAlertLibrary", "update alert probablility is " + probability);
        if (updateAlert != null && !updateAlert.isEmpty()) {
            if (UsageStats.getInstance().isFirstLaunchSinceUpdate()) {
                // nextInt(100) yields 0..99, so with probability 30 the rolls 0–29 pass, about a
                // 30% chance; 0 never passes and 100 or more always does.
                int randomProbability = (new Random()).nextInt(100);
                shouldShow = randomProbability < probability;
            } else {
                Logger2.debug("ihsupdatealert", "not firsttimelaunchappsinceupdate ");
            }
        }
        return shouldShow;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Refusing clone keeps the getInstance object the only instance.
        throw new CloneNotSupportedException();
    }

    public void reset() {
        if (updateAlert != null) {
            updateAlert.clear();
        }
        if (firstLaunchAlert != null) {
            firstLaunchAlert.clear();
        }
    }

    public AlertDialogView createAlert() {
        AlertDialogView alertDialog = null;
        // First launch wins; the update check, and its random roll, runs only when the
        // first-launch alert cannot show.
        if (canShowFirstLaunch()) {
            Analytics.getInstance().logEvent("HSFirstLaunchAlert_Showed");
            Analytics.getInstance().sendCategoryEvent("iHandyAlerts_Events",
                    "iHandyAlerts_FirstLaunchAlert_Showed", AppContext.context.getPackageName(), null);
            alertDialog = this.createAndShow(firstLaunchAlert, AlertType.HSFirstLauncherAlert);
        } else if (canShowUpdate()) {
            Analytics.getInstance().logEvent("HSUpdateAlert_Showed");
            Analytics.getInstance().sendCategoryEvent("iHandyAlerts_Events",
                    "iHandyAlerts_UpdateAlert_Showed", AppContext.context.getPackageName(), null);
            alertDialog = this.createAndShow(updateAlert, AlertType.HSUpdateAlert);
        }
        return alertDialog;
    }

}
