package com.tormerio.usage;

import android.content.Context;
import android.os.Build;

import com.tormerio.config.ConfigKeys;
import com.tormerio.util.AppContext;
import com.tormerio.util.Prefs;

import java.util.Date;

/**
 * Launch and usage history under the ConfigKeys preference keys: the first and last launched
 * versions, the first use date, the use count and the accumulated use time (seconds) of the
 * framework sessions. The launch flags are worked out once per process, when the instance is
 * made.
 */
public class UsageStats {
    private static UsageStats instance;
    private static long sessionStartTime = 0;

    private final Context context;
    private final boolean firstLaunch;
    private final boolean firstLaunchSinceUpdate;

    public static synchronized UsageStats getInstance() {
        if (instance == null || instance.context != AppContext.context) {
            instance = new UsageStats(AppContext.context);
        }
        return instance;
    }

    private UsageStats(Context context) {
        this.context = context;
        String currentVersion = getVersionName();
        String lastVersion = Prefs.getString(ConfigKeys.lastLaunchVersionKey);
        firstLaunch = !Prefs.contains(ConfigKeys.firstLaunchVersionKey);
        if (firstLaunch) {
            Prefs.putString(ConfigKeys.firstLaunchVersionKey, currentVersion);
            Prefs.putString(ConfigKeys.firstLaunchOsVersionKey, Build.VERSION.RELEASE);
            Prefs.putLong(ConfigKeys.firstLaunchDateKey, System.currentTimeMillis());
        }
        firstLaunchSinceUpdate = lastVersion != null && !lastVersion.equals(currentVersion);
        Prefs.putString(ConfigKeys.lastLaunchVersionKey, currentVersion);
        Prefs.putString(ConfigKeys.lastLaunchOsVersionKey, Build.VERSION.RELEASE);
    }

    /** A framework session starts: one more use. */
    public static void startSession() {
        getInstance();
        Prefs.putInt(ConfigKeys.useCountKey, Prefs.getInt(ConfigKeys.useCountKey, 0) + 1);
        sessionStartTime = System.currentTimeMillis();
    }

    /** The session that startSession began ended at endTime (ms); its length is added. */
    public static void endSession(long endTime) {
        if (sessionStartTime > 0 && endTime > sessionStartTime) {
            long seconds = (endTime - sessionStartTime) / 1000;
            Prefs.putLong(ConfigKeys.accumulatedUseTimeKey, Prefs.getLong(ConfigKeys.accumulatedUseTimeKey) + seconds);
        }
        Prefs.putLong(ConfigKeys.lastExitDateKey, endTime);
        sessionStartTime = 0;
    }

    /** No earlier launch of any version. */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /** The last launch ran another version. */
    public boolean isFirstLaunchSinceUpdate() {
        return firstLaunchSinceUpdate;
    }

    /** The user's first launch was of this version. */
    public boolean isNewUser() {
        return getVersionName().equals(Prefs.getString(ConfigKeys.firstLaunchVersionKey));
    }

    public int getUseCount() {
        return Prefs.getInt(ConfigKeys.useCountKey, 0);
    }

    /** Seconds of ended sessions. */
    public long getTotalUseTime() {
        return Prefs.getLong(ConfigKeys.accumulatedUseTimeKey);
    }

    public Date getFirstUseDate() {
        return new Date(Prefs.getLong(ConfigKeys.firstLaunchDateKey));
    }

    /** The stored test token, ConfigKeys.invalidValue for a normal user. */
    public int getTestToken() {
        return Prefs.getInt(ConfigKeys.testUserTokenKey, ConfigKeys.invalidValue);
    }

    public boolean isTestUser() {
        return getTestToken() != ConfigKeys.invalidValue;
    }

    /** A test user's group is the token: group 2 gets the "DataTest2" overlay. */
    public int getTestUserGroup() {
        return getTestToken();
    }

    /** The version first launched. */
    public String getFourthDimension() {
        return Prefs.getString(ConfigKeys.firstLaunchVersionKey);
    }

    /** The OS version at first launch. */
    public String getFifthDimension() {
        return Prefs.getString(ConfigKeys.firstLaunchOsVersionKey);
    }

    public String getVersionName() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : ConfigKeys.defaultVersion;
        } catch (Exception e) {
            return ConfigKeys.defaultVersion;
        }
    }
}
