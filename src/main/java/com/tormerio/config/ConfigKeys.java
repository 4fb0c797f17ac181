/*
 * Holds shared constants for the program. These are preference keys for launch versions, OS
 * versions, dates, use time, use count and a test-user token, plus plist section names,
 * notification names, defaults and a setup error message. dataKey and minUpdateIntervalKey are
 * read by the remote config code shown here. Every field is public static and not final, so any
 * caller can reassign one and every later reader sees the new value.
 */
package com.tormerio.config;

public class ConfigKeys {
	public static String firstLaunchVersionKey = "iHandySoftVersionControlFirstLaunchVersion";
	public static String lastLaunchVersionKey = "iHandySoftVersionControlLastLaunchVersion";
	public static String firstLaunchOsVersionKey = "iHandySoftVersionControlFirstLaunchOSVersion";
	public static String lastLaunchOsVersionKey = "iHandySoftVersionControlLastLaunchOSVersion";
	public static String firstLaunchDateKey = "iHSRateAlertFirstLaunchDate";
	public static String lastExitDateKey = "iHandySoftVersionControlLastExitDate";
	public static String accumulatedUseTimeKey = "iHSRateAlertAccumulatedUseTime";
	public static String useCountKey = "iHSRateAlertUseCount";
	public static String testUserTokenKey = "iHandySoftVersionControlTestUserToken";

	public static String defaultVersion = "0.0.0";
	public static String bundleVersionKey = "CFBundleVersion";
	public static int invalidValue = -1;
	public static int zeroValue = 0;
	public static int oneValue = 1;
	public static String remoteConfigName = "HSRemoteConfig";
	public static String didLoadNotification = "HSRemoteConfigDidFinishLoadingNotification";
	public static String didFailNotification = "HSRemoteConfigDidFailWithErrorNotification";
	/**
	 * Name of the top-level plist section that RemoteConfigManager reads every typed lookup from
	 * and merges test sections into.
	 */
	public static String dataKey = "Data";
	/**
	 * PlistLoader reads the value under this key as the number of days a stored plist counts as
	 * fresh.
	 */
	public static String minUpdateIntervalKey = "MinimumUpdateInterval";
	public static String plistsKey = "Plists";
	public static String plistExtension = "plist";
	public static String paKey = "pa";
	public static String errorDomain = "HSURLErrorDomain";
	/**
	 * Chinese developer message saying the market.plist file under the assets folder is missing or
	 * broken and is required.
	 */
	public static String missingMarketPlistMessage = "工程下assets目录下的market.plist文件不存在或者有问题，请检查！ market.plist文件属于必需文件。";

}
