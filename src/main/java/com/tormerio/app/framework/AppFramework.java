/*
 * Starts and stops app-wide services as a session observer reports session start and end. update
 * receives a Long: 0 marks a start and any other value is an end time. A static started flag makes
 * each transition run once, calling startService or endService. startService sets up the
 * initializer, market info, the usage session and analytics, then loads remote config and alerts
 * either on a StartupLoaderThread or inline, and finally reports market and install location. The
 * static fields hold config names, keys, timeout and ids that must be set before a start.
 */
package com.tormerio.app.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.tormerio.alert.AlertListener;
import com.tormerio.alert.AlertManager;
import com.tormerio.alert.MessageAlertManager;
import com.tormerio.analytics.Analytics;
import com.tormerio.remote.config.RemoteConfigListener;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.session.SessionFlags;
import com.tormerio.session.SessionObserver;
import com.tormerio.usage.UsageStats;
import com.tormerio.util.AppContext;
import com.tormerio.utils.AppInitializer;
import com.tormerio.log.Logger2;
import com.tormerio.utils.MarketInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

public class AppFramework extends SessionObserver
        implements AlertListener, RemoteConfigListener {
    /**
     * Alert config name and key; alerts load only when both are set.
     */
    protected static String alertConfigName = null;
    protected static String alertConfigKey = null;
    protected static int alertType;

    /**
     * Remote config loads only when this name is set; the key and timeout are passed along with
     * it.
     */
    protected static String remoteConfigName = null;
    protected static String remoteConfigKey = null;
    protected static Long remoteConfigTimeout = 60L;

    protected static String channel = null;

    protected static String appId = null;
    protected static String appKey = null;

    /**
     * Static, so the start/end state is shared by all instances of the framework.
     */
    protected static boolean started = false;
    /**
     * Counts each start or end transition that actually ran.
     */
    protected static int startEndCount = 0;
    /**
     * When true, startService loads config and alerts on a separate thread; endService resets it
     * to false.
     */
    protected static boolean asyncStartup = false;

    protected AppFramework() {
    }

    /**
     * Package-private so StartupLoaderThread can call it off the main thread; the alert version is
     * set before any alert loading.
     */
    void loadConfigAndAlerts() {
        if (remoteConfigName != null) {
            RemoteConfigManager.getDefault().loadConfigWithTimeout(remoteConfigName, remoteConfigKey, null, remoteConfigTimeout, this);
        }
        AlertManager.getInstance().setAlertVersion(alertType);
        if (alertConfigKey != null && alertConfigName != null) {
            AlertManager.getInstance().initAndLoad(alertConfigName, alertConfigKey, this);
        }
    }

    private void reportMarketInfo() {
        Map markets = new HashMap();
        markets.put("CurrentMarket", MarketInfo.getInstance().getCurrentMarket());
        markets.put("Market", MarketInfo.getInstance().getMarket());
        // The market group is looked up from the market value, not from the current market.
        markets.put("MarketGroup", MarketInfo.getInstance().getMarketGroup(MarketInfo.getInstance().getMarket()));
        markets.put("Location", Locale.getDefault().getCountry());
        Analytics.getInstance().logEventWithParams("MarketInfo", markets);
    }

    private void reportInstallLocation() {
        String state = isOnSdCard() ? "SD Card" : "PhoneMemory";
        Analytics.getInstance().logEventWithPairs("App_Install_Location", "Location", state);
    }

    private boolean isOnSdCard() {
        Context context = AppContext.context;

        // On API levels above ECLAIR_MR1 the package's FLAG_EXTERNAL_STORAGE flag decides; if the
        // package lookup fails, the code falls through to the path checks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            PackageManager packageManager = context.getPackageManager();
            try {
                int flags = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.flags;
                if ((ApplicationInfo.FLAG_EXTERNAL_STORAGE & flags) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    return true;
                } else {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // continue
            }
        }

        // Path heuristic: a "/data/" prefix means internal storage, while "/mnt/" or the external
        // storage path means SD card; any error counts as internal.
        try {
            String filePath = context.getFilesDir().getAbsolutePath();
            if (filePath.startsWith("/data/")) {
                return false;
            } else if (filePath.contains("/mnt/")) {
                return true;
            } else if (filePath.contains(Environment.getExternalStorageDirectory().getPath())) {
                return true;
            } else return false;
        } catch (Throwable e) {
        }
        return false;
    }

    public void endService(long endTime) {
        Logger2.debug("iHSAppFrameWork", "endFrameworkService is entrance");
        SessionFlags.enabled = false;
        AlertManager.getInstance().dismissAlerts();
        Analytics.getInstance().endSession(AppContext.context);
        UsageStats.endSession(endTime);

        // Resetting here means the next start loads synchronously unless asyncStartup is set
        // again.
        asyncStartup = false;
    }


    @Override
    public void onAlertLoadFailed(AlertManager manager, Exception exception) {
        Logger2.debug("iHSAppFrameWork", "alertsDidFail invoked");
    }


    @Override
    public void onAlertLoaded(AlertManager manager) {

    }


    @Override
    public boolean canShowRateAlert() {
        // Always allows the rate alert.
        return true;
    }


    public void startService() {
        Logger2.debug("iHSAppFrameWork", "startFrameworkService entrance");
        SessionFlags.enabled = false;


        MessageAlertManager.cacheKey = appId;
        AppInitializer.initialize();

        MarketInfo.init(AppContext.context, channel);
        UsageStats.startSession();
        Analytics.getInstance().initServices(AppContext.context);
        // The async path returns at once, so the market and install reports below can run before
        // config and alerts have loaded.
        if (asyncStartup) {
            new StartupLoaderThread(this).start();
        } else {
            this.loadConfigAndAlerts();
        }
        reportMarketInfo();
        reportInstallLocation();
        Logger2.debug("iHSAppFrameWork", "startframeworkservice end.......");
    }

    public void reportAppOpened(Map pairs) {
        Map params = new HashMap();
        UsageStats stats = UsageStats.getInstance();

        int times = stats.getUseCount();
        // Buckets the launch count; for example 7 gives "5-9" and exactly 100 gives "100+".
        params.put("UsageCount", times < 5 ? "0-4" :
                times >= 5 && times < 10 ? "5-9" :
                        times >= 10 && times < 50 ? "10-49" :
                                times >= 50 && times < 100 ? "50-99" : "100+");

        int useTime = (int) stats.getTotalUseTime();
        // Buckets total use time in seconds; exactly 300 gives "0-5min" and 601 gives "10-30min".
        params.put("UsageTime", useTime <= 300 ? "0-5min" :
                useTime > 300 && useTime <= 600 ? "5-10min" :
                        useTime > 600 && useTime <= 1800 ? "10-30min" :
                                useTime > 1800 && useTime <= 3600 ? "30-60min" : "1hour+");
        params.put("Firmware", Build.VERSION.RELEASE);
        // Caller pairs are added last, so they replace computed keys with the same name.
        if (pairs != null) {
            params.putAll(pairs);
        }

        Analytics.getInstance().logEventWithParams("App_Opened", params);
    }

    public void reportAppClosed(Map pairs) {
        Analytics.getInstance().logEventWithParams("App_Closed", pairs);
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onRefreshStarted() {

    }

    @Override
    public void onRefreshed(boolean success) {

    }


    @Override
    public void update(Observable observable, Object data) {
        // The parent handles the notification before the start/end logic runs.
        super.update(observable, data);
        Long startOrEndTime = (Long) data;
        Logger2.debug("iHSAppFrameWork", "observer received start/end time is " + startOrEndTime);
        // Zero means a session start; any other value is an end time, passed on to endService and
        // UsageStats.endSession.
        if (0 == startOrEndTime) {
            // Repeated start notifications are ignored until an end arrives, and repeated ends
            // until the next start.
            if (!started) {
                started = true;
                startEndCount++;
                this.startService();
            }
        } else {
            if (started) {
                started = false;
                startEndCount++;
                this.endService(startOrEndTime);
            }
        }
    }

}
