/*
 * Static gate for showing framework alerts. One showAlerts flag, starting true, decides whether
 * pending alerts may be shown, and the framework lifecycle sets it at start and resets it at end.
 * It also compares the credit balance with a remote-config threshold and runs the setup steps that
 * follow remote-config initialization.
 */
package com.tormerio.apps.framework.sub;

import com.tormerio.alert.AlertManager;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.rewards.RewardsManager;
import com.tormerio.util.AppContext;
import com.tormerio.util.LocalConfigLoader;
import com.tormerio.log.Logger;
import com.tormerio.virtualcurrency.freecredit.CreditDialogManager;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.HiTalkApplication;
import com.zalrano.lion.setting.CallRateManager;

import java.util.Map;

public class AlertController {

    /**
     * Read by canShowAlert and showAlertOnUi and written only through setShowAlerts in this class.
     */
    private static boolean showAlerts;

    static {
        showAlerts = true;
    }

    public static void enableAlerts() {
        setShowAlerts(true);
    }

    /**
     * Only logs the config and asks the call-rate manager to check for a rate-file update. Any
     * exception, including one from a null map, is printed and swallowed.
     */
    public static void initSettings(Map configJson) {
        try {
            Logger.debug("apptemplate", configJson.toString());
            CallRateManager.getInstance(HiTalkApplication.getInstance()).checkRateFileUpdate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setShowAlerts(boolean showAlerts) {
        Logger.debug(".......set Show Alert to " + showAlerts);
        AlertController.showAlerts = showAlerts;
    }

    public static void resetAlerts() {
        setShowAlerts(true);
    }

    /**
     * Compares the balance with the Application/RateSweetPoint integer. For example, a balance of
     * 4.5 against a sweet point of 5 gives false, while 5.0 gives true.
     */
    public static boolean hasEnoughCredit() {
        float credit = CurrencyManager.peekInstance().getBalance();
        int ratesweetpoint = RemoteConfigManager.getDefault().getInt(0, new String[]{"Application", "RateSweetPoint"});
        Logger.verbose("credit = " + credit + ",ratesweetpoint = " + ratesweetpoint);
        return credit >= ratesweetpoint;
    }

    /**
     * True only when the flag is set and no alert is currently showing.
     */
    public static boolean canShowAlert() {
        Logger.info("showAlerts=" + showAlerts + "isAlertShowed=" + AlertManager.getInstance().isAlertShowing());
        return showAlerts && !AlertManager.getInstance().isAlertShowing();
    }

    /**
     * Posts ShowAlertTask to the UI thread of the activity held in AppContext. It checks only the
     * flag, not whether an alert is already showing.
     */
    public static void showAlertOnUi() {
        if (showAlerts) {
            AppContext.activity.runOnUiThread(new ShowAlertTask());
        }
    }

    /**
     * Loads the local config file, initializes rewards, then starts the credit-dialog session, in
     * that order.
     */
    public static void onRemoteConfigInitialized() {
        Logger.debug("apptemplate", "doRemoteConfigDidFinishInitialization entrance......");
        LocalConfigLoader.getInstance().load(AppContext.context, "config.ya");
        RewardsManager.getInstance().init(AppContext.context);
        CreditDialogManager.getInstance().onSessionStart();
    }

}
