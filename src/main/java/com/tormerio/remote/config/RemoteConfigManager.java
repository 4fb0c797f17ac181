/*
 * Singleton that owns the app's remote configuration map. loadConfigWithTimeout applies a local
 * copy, then starts a PlistLoader for the URL and a Timer. The first of a loader callback or
 * RemoteConfigTimeoutTask cancels the timer and calls onRefreshed. A later download still applies
 * changed data and calls onDataChanged, but not onRefreshed. Typed getters read the Data section.
 * For test users, the DataTest sections are merged into it. The RestrictedUser list is
 * re-evaluated after the local copy is applied and after each changed download.
 */
package com.tormerio.remote.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tormerio.usage.UsageStats;
import com.tormerio.config.ConfigKeys;
import com.tormerio.event.AppEvent;
import com.tormerio.event.EventManager;
import com.tormerio.event.EventType;
import com.tormerio.util.AppContext;
import com.tormerio.util.ConfigReader;
import com.tormerio.util.FileUtils;
import com.tormerio.log.Logger2;
import com.tormerio.util.PlistParser;
import com.tormerio.util.Prefs;
import com.tormerio.util.StreamDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteConfigManager implements PlistLoaderListener {
    /**
     * Created eagerly when the class loads; getInstance and getDefault both return this one
     * object.
     */
    private static RemoteConfigManager instance = new RemoteConfigManager();
    private List listeners = new CopyOnWriteArrayList();
    /**
     * Non-null only while a refresh is pending. The timeout task and both loader callbacks set it
     * to null, so only the first of them calls onRefreshed.
     */
    Timer timer = null;
    /**
     * Held only while applyConfig swaps and merges configData.
     */
    private Object dataLock = new Object();
    private String configFileName;
    private PlistLoader plistLoader;
    private Map configData;

    private boolean restricted = false;
    private Map restrictedUserInfo = new HashMap();

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    private RemoteConfigManager() {
        super();
    }

    public static RemoteConfigManager getDefault() {
        return instance;
    }

    /**
     * Replaces configData, then for a test user merges DataTest into the Data section and after
     * that DataTest plus the group number. Example: group 2 merges "DataTest2" last.
     */
    private void applyConfig(Map data) {
        synchronized (dataLock) {
            configData = data;
            if (UsageStats.getInstance().isTestUser()) {
                HashMap testDataSection = (HashMap) this.configData.get(ConfigKeys.dataKey);

                ConfigReader.merge(testDataSection, (HashMap) this.configData.get("DataTest"));

                int version = UsageStats.getInstance().getTestUserGroup();
                ConfigReader.merge(testDataSection, (HashMap) this.configData.get("DataTest" + version));
            }
        }
    }

    /**
     * Every typed getter below passes the Data section and the params key path to ConfigReader;
     * the default value is handed on to ConfigReader as given.
     */
    public float getFloat(float defaultValue, String... params) {
        return ConfigReader.getFloat(getDataSection(), defaultValue, params);
    }

    public int getInt(int defaultValue, String... params) {
        return ConfigReader.getInt(getDataSection(), defaultValue, params);
    }

    public Map getMap(String... params) {
        return ConfigReader.getMap(getDataSection(), params);
    }

    public List getList(String... params) {
        return ConfigReader.getList(getDataSection(), params);
    }

    public boolean getBoolean(boolean defaultValue, String... params) {
        return ConfigReader.getBoolean(getDataSection(), defaultValue, params);
    }

    public String getString(String defaultValue, String... params) {
        return ConfigReader.getString(getDataSection(), defaultValue, params);
    }

    public int getCount(String... params) {
        return ConfigReader.getCount(getDataSection(), params);
    }

    public String getText(String... params) {
        return ConfigReader.getText(getDataSection(), params);
    }

    public boolean containsKey(String... params) {
        return ConfigReader.containsKey(getDataSection(), params);
    }

    @Override
    public void onPlistLoaded(PlistLoader loader) {
        // The loader argument is ignored; data is read from the plistLoader field, so a callback
        // arriving while that field is still null is dropped.
        if (plistLoader == null) {
            return;
        }

        Map localMap = plistLoader.getData();
        if (localMap == null) {
            return;
        }

        boolean hasNewConfigData = false;

        // Compared with Map.equals, so a download identical to the current config neither
        // dispatches REMOTE_CONFIG_DATA_CHANGED nor calls onDataChanged.
        if (configData == null || (!localMap.equals(configData))) {
            applyConfig(localMap);
            refreshRestrictedUser();
            EventManager.getInstance().dispatch(new AppEvent(EventType.REMOTE_CONFIG_DATA_CHANGED));
            hasNewConfigData = true;
        }

        // Runs even without new data, so the prefs always reflect the current config.
        applySystemSettings();

        // A non-null timer means the timeout has not fired yet; only then do listeners get
        // onRefreshed(true).
        if (timer != null) {// if not timeout yet
            timer.cancel();
            timer = null;
            notifyListeners(true);
        }

        // Called after onRefreshed, so listeners receive the end of the refresh before the data
        // change.
        if (hasNewConfigData) {
            notifyDataChanged();
        }
    }

    @Override
    public void onPlistLoadFailed(PlistLoader loader, Exception error) {
        // Reports failure only if the timeout has not already done so.
        if (timer != null) {
            timer.cancel();
            timer = null;
            notifyListeners(false);
        }
    }

    /**
     * Null is ignored, and a listener already in the list is not added again.
     */
    public void addListener(RemoteConfigListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Remote Config远程更新使用
     *
     * @param timeoutValue    最大等待时间 (单位 : 秒)
     */
    public void loadConfigWithTimeout(String url, String currentFileName, InputStream inpuStream,
                                      long timeoutValue, RemoteConfigListener listener) {
        // The listener is registered before the empty-name check, so it stays registered even when
        // the method returns early and no refresh is reported.
        addListener(listener);
        configFileName = currentFileName;

        if (TextUtils.isEmpty(configFileName)) {
            return;
        }

        UsageStats vc = UsageStats.getInstance();

        // On first launch, or the first launch after an update, the bundled copy (the asset or the
        // supplied stream) is saved to storage and applied. Otherwise the stored copy is loaded.
        if (vc.isFirstLaunch() || vc.isFirstLaunchSinceUpdate() == true) {
            boolean b = FileUtils.isPrivatePlist(configFileName);
            if (inpuStream == null) {
                FileUtils.copyFromAssets(AppContext.context, configFileName, b);
                applyConfig(PlistParser.loadLocal(configFileName));
            } else {
                // The stream is read once into bytes, so the same content can be both saved and
                // parsed.
                byte[] bytes = readFully(inpuStream);
                FileUtils.saveFile(AppContext.context, configFileName, new ByteArrayInputStream(bytes), b);
                inpuStream = new ByteArrayInputStream(bytes);

                if (b) {
                    try {
                        // The private copy is decoded before parsing, the same way PlistLoader
                        // reads stored private plists.
                        applyConfig(PlistParser.parse(StreamDecoder.decode(inpuStream)));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    applyConfig(PlistParser.parse(inpuStream));
                }
            }
        } else {
            applyConfig(PlistParser.loadLocal(configFileName));
        }

        // Prefs and restricted-user state come from the local copy before the download begins.
        applySystemSettings();

        refreshRestrictedUser();

        plistLoader = new PlistLoader(configFileName, url, this);

        timer = new Timer();
        try {
            // timeoutValue is in seconds. Example: 60 schedules RemoteConfigTimeoutTask after
            // 60,000 ms.
            timer.schedule(new RemoteConfigTimeoutTask(this), timeoutValue * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until end of stream. On IOException it returns the
     * bytes read so far, and the stream is left open.
     */
    private static byte[] readFully(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private void applySystemSettings() {

        Prefs.putInt("MaxOSVersionOfHomeKeyDetect",
                getCount("System", "MaxOSVersionOfHomeKeyDetect"));
        // Timeout is stored in milliseconds. Example: a Timeout of 30 becomes 30000.
        Prefs.putLong("SessionEndTimeout",
                (long) (getCount("System", "SessionEndConfig", "Timeout") * 1000));
        Prefs.putInt("SessionEndType", getCount("System", "SessionEndConfig", "EndType"));
    }

    /**
     * Same as loadConfigWithTimeout with a fixed 60-second timeout.
     */
    public void loadConfig(String url, String currentFileName, InputStream inputStream, RemoteConfigListener listener) {
        configFileName = currentFileName;
        if (!TextUtils.isEmpty(configFileName))
            loadConfigWithTimeout(url, configFileName, inputStream, 60, listener);
    }

    private Map getDataSection() {
        return ConfigReader.getMap(configData, ConfigKeys.dataKey);
    }

    /**
     * Loads from configFileName only if nothing has been applied yet; refreshRestrictedUser calls
     * this to get the map.
     */
    public Map getConfig() {
        if (configData == null)
            applyConfig(PlistParser.load(configFileName));
        return configData;
    }

    /**
     * For each listener, the deprecated onRefreshStarted fires immediately before onRefreshed, so
     * both arrive at the end of a refresh.
     */
    void notifyListeners(boolean success) {
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                Iterator iter = listeners.iterator();
                while (iter.hasNext()) {
                    RemoteConfigListener listener = (RemoteConfigListener) iter
                            .next();

                    // for older listeners using onRefreshStarted
                    listener.onRefreshStarted();
                    listener.onRefreshed(success);
                }
            }
        }
    }

    private void notifyDataChanged() {
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                Iterator iter = listeners.iterator();
                while (iter.hasNext()) {
                    RemoteConfigListener listener = (RemoteConfigListener) iter
                            .next();
                    listener.onDataChanged();
                }
            }
        }
    }

    public void removeListener(RemoteConfigListener listener) {
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                if (listener != null) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * A section matches only if every condition it contains holds. TimeZone must equal the
     * whole-hour raw UTC offset, RegionFormat must equal language_COUNTRY, and each UrlScheme
     * entry must equal an installed package name, all compared case-insensitively. An absent key
     * imposes no condition, and an empty section never matches.
     */
    private boolean isApplicable(Map section, List allInstalledPackages) {
        if (section.isEmpty()) {
            return false;
        }

        boolean ok = true;

        String key = "TimeZone";
        int offset = TimeZone.getDefault().getRawOffset();
        // Integer division drops partial hours, and daylight saving is not included. Example:
        // 19,800,000 ms gives "5", and -10,800,000 ms gives "-3".
        String currentTime = String.valueOf(offset / (1000 * 60 * 60));
        String timeZoneData = ConfigReader.getText(section, key);
        if (timeZoneData != null && !currentTime.equalsIgnoreCase(timeZoneData)) {
            ok = false;
            return ok;
        }

        key = "RegionFormat";
        // Example: "en_US". A locale without a country yields "en_".
        String currentRegionFormat = new StringBuilder(Locale.getDefault()
                .getLanguage()).append("_")
                .append(Locale.getDefault().getCountry()).toString();
        String localRegionData = ConfigReader.getText(section, key);
        if (localRegionData != null
                && !currentRegionFormat.equalsIgnoreCase(localRegionData)) {
            ok = false;
            return ok;
        }

        key = "UrlScheme";
        List uriListData = ConfigReader.getList(section, key);
        if (uriListData != null && !uriListData.isEmpty()) {
            Iterator iter = uriListData.iterator();
            while (iter.hasNext()) {
                String urlSchemeData = (String) iter.next();
                boolean urlSchemeOk = false;
                Iterator iterInstalled = allInstalledPackages.iterator();
                while (iterInstalled.hasNext()) {
                    ApplicationInfo packageInfo = (ApplicationInfo) iterInstalled
                            .next();
                    // UrlScheme entries are compared with package names, not with URL schemes.
                    if (packageInfo.packageName.equalsIgnoreCase(urlSchemeData)) {
                        urlSchemeOk = true;
                        break;
                    }
                }
                if (urlSchemeOk == false) {
                    ok = false;
                    break;
                }
            }

        }

        return ok;
    }

    /**
     * Recomputes restricted from scratch. The first matching RestrictedUser entry sets it true and
     * stores its Description if non-empty. If no entry matches, the last isApplicable result
     * leaves it false.
     */
    private void refreshRestrictedUser() {
        restrictedUserInfo.clear();

        Map restrictedUser = getConfig();
        if (restrictedUser == null) {
            this.restricted = false;
            return;
        }

        List restrictedUsers = getList("RestrictedUser");
        if (restrictedUsers == null || restrictedUsers.size() < 1) {
            this.restricted = false;
            return;
        }

        PackageManager pm = AppContext.context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled but kept their data.
        List allInstalledPackages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

        Iterator iter = restrictedUsers.iterator();
        while (iter.hasNext()) {
            Map restrictedUserData = (Map) iter.next();
            this.restricted = isApplicable(restrictedUserData, allInstalledPackages);
            if (this.restricted) {
                String buffer = ConfigReader.getString(restrictedUserData, null, "Description");
                if (!TextUtils.isEmpty(buffer)) {
                    restrictedUserInfo.put("Description", buffer);
                    Logger2.log("restricted user info is " + restrictedUserInfo.toString());
                }
                return;
            }
        }
    }

    public boolean isRestrictedUser() {
        return restricted;
    }

    public Map getRestrictedUserInfo() {
        return restrictedUserInfo;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
