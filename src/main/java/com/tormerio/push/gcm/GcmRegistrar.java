/*
 * Stores push-registration state in the app's private SharedPreferences file, checks whether the
 * device and manifest can use GCM, and starts or stops the APlus service. The preferences file is
 * named after the package. applyPolicy is the entry point: it probes GCM with isGcmAvailable,
 * sends a REGISTER intent through registerSenders and sendRegisterIntent, and turns the APlus
 * service on or off according to the PushMode. Tokens and per-platform success flags are saved
 * under keys prefixed with the platform name, and PushReceiverService and TokenUpdateCallback read
 * and write them. isRegistrationValid compares the app version, OS release and locale recorded by
 * saveRegistrationInfo with the current ones to decide whether a token must be sent again.
 */
package com.tormerio.push.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.tormerio.gcm.GCMBroadcastReceiver;
import com.tormerio.log.Logger2;
import com.tormerio.util.Prefs;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public final class GcmRegistrar {

    /**
     * Retry receiver shared by the whole process; it is null until registerRetryReceiver creates
     * and registers it, and nothing here resets it afterwards.
     */
    private static GCMBroadcastReceiver receiver;
    /**
     * Wall-clock millis of the last REGISTER request, which PushReceiverService reads to time
     * token arrival. registerSenders sets it to 0 and sendRegisterIntent sets it just before
     * starting the service, so it stays 0 in a process that never sent a request.
     */
    public static long registerStartTime = 0;

    public static String getStoredToken(Context context, String platform) {
        String token = null;
        try {
            // Mode 0 is MODE_PRIVATE, and every method here uses the same file named after the
            // package, so all keys below share one store. Any exception, such as a non-string
            // value under the key, is printed and null is returned, just as when no token was
            // saved.
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
            token = prefs.getString(platform + "_token", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Persists the retry delay in milliseconds; commit writes synchronously before returning, so a
     * later getBackoff sees the new value.
     */
    public static void setBackoff(Context context, int backoff) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("backoff_ms", backoff);
        editor.commit();
    }

    /**
     * Each mode decides whether GCM registration is attempted and whether the APlus service runs.
     * GCM_ONLY registers and then stops APlus, even when GCM turns out to be unavailable.
     * APLUS_ONLY only starts APlus, and GCM_AND_APLUS does both regardless of the GCM result.
     */
    public static void applyPolicy(Context context, PushMode pushMode, String... senderIds) {
        switch (pushMode) {
            case GCM_ONLY :
                registerIfSupported(context, senderIds);
                stopAPlusService(context);
                break;
            case APLUS_ONLY :
                enableAPlus(context);
                break;
            // Fallback mode: APlus is started only when registerIfSupported reports that GCM is
            // unavailable; otherwise APlus is stopped.
            case GCM_OR_APLUS :
                boolean gcmAvailable = registerIfSupported(context, senderIds);
                if (gcmAvailable) {
                    stopAPlusService(context);
                } else {
                    enableAPlus(context);
                }
                break;
            case GCM_AND_APLUS :
                registerIfSupported(context, senderIds);
                enableAPlus(context);
                break;
            // UNKNOWN and any other value both stop the APlus service without touching GCM.
            case UNKNOWN :
                stopAPlusService(context);
                break;
            default :
                stopAPlusService(context);
        }
    }

    /**
     * Overwrites the token for one platform key; for example, "Android" is stored under
     * "Android_token". PushReceiverService compares this value with the next token it receives.
     */
    public static void saveToken(Context context, String platform, String token) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(platform + "_token", token);
        editor.commit();
    }

    /**
     * Records whether the last upload of this platform's token to the server succeeded;
     * startAPlusService reads the "APlus" flag.
     */
    public static void saveTransState(Context context, String platform, boolean success) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(platform + "_trans_state", success);
        editor.commit();
    }

    /**
     * Throws unless every receiver in this package that resolves for the action is in
     * allowedReceivers, so each GCM action reaches only receivers guarded by the SEND permission.
     * An action with no receivers at all also throws.
     */
    private static void checkReceivers(Context context, Set<String> allowedReceivers,
                                       String action) {
        // check receiver
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent,
                PackageManager.GET_INTENT_FILTERS);
        if (receivers.isEmpty()) {
            throw new IllegalStateException("No receivers for action " + action);
        }
        Logger2.debug("iHSGCMRegistrar", "Found " + receivers.size() + " receivers for action " +
                action);
        // make sure receivers match
        for (ResolveInfo receiver : receivers) {
            String name = receiver.activityInfo.name;
            if (!allowedReceivers.contains(name)) {
                throw new IllegalStateException("Receiver " + name + " is not set with permission " +
                        "com.google.android.c2dm.permission.SEND");
            }
        }
    }

    /**
     * Null or empty senderIds only log and return, whereas sendRegisterIntent would throw for
     * them. Otherwise the stored backoff is put back to 3000 ms before the REGISTER intent is
     * sent.
     */
    public static void registerSenders(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            Logger2.log("iHSGCMRegistrar", "sender id is null");
            return;
        }
        registerStartTime = 0;
        GcmRegistrar.resetBackoff(context);
        sendRegisterIntent(context, senderIds);
    }

    /**
     * Returns false for a null context or when either check throws; the exception is printed, not
     * rethrown, so callers see only the boolean.
     */
    public static boolean isGcmAvailable(Context context) {
        boolean isGcmAvailable = false;
        if (context != null) {
            try {
                checkGsfInstalled(context);
                verifyPermissions(context);
                isGcmAvailable = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isGcmAvailable;
    }

    /**
     * Throws UnsupportedOperationException below API level 8 or when the com.google.android.gsf
     * package is not installed, and returns normally otherwise.
     */
    public static void checkGsfInstalled(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + sdkVersion + ")");
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.gsf", 0); // To check GSF exists
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
        }
    }

    /**
     * Joins the sender ids with commas, so {"123","456"} becomes "123,456", and asks the
     * com.google.android.gsf package to register them. The "app" extra is an immutable
     * PendingIntent built from an empty Intent.
     */
    public static void sendRegisterIntent(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder builder = new StringBuilder(senderIds[0]);
        for (int i = 1; i < senderIds.length; i++) {
            builder.append(',').append(senderIds[i]);
        }
        // Stamped before startService, so the elapsed time PushReceiverService computes on
        // REGISTRATION covers the whole request.
        registerStartTime = System.currentTimeMillis();
        String senders = builder.toString();
        Logger2.log("iHSGCMRegistrar", "Registering app " + context.getPackageName() + " of senders " + senders);
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", senders);
        context.startService(intent);
    }

    /**
     * Defaults to false when nothing was saved for the platform, so a platform that never uploaded
     * a token reads as not transferred.
     */
    public static boolean getTransState(Context context, String platform) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        boolean transState = prefs.getBoolean(platform + "_trans_state", false);
        return transState;
    }

    public static void verifyPermissions(Context context) {
        // check whether the app defines the permission correctly
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // The permission name is derived from the package name: package "a.b" must define
        // "a.b.permission.C2D_MESSAGE". registerRetryReceiver requires the same permission from
        // senders.
        String permissionName = packageName + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " +
                    permissionName);
        }

        // check receivers
        PackageInfo receiversInfo;
        try {
            receiversInfo = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers for package " + packageName);
        }
        ActivityInfo[] receivers = receiversInfo.receivers;
        if (receivers == null || receivers.length == 0) {
            throw new IllegalStateException("No receiver for package " + packageName);
        }
        Logger2.log("iHSGCMRegistrar", "number of receivers for " + packageName + ": " + receivers.length);
        Set<String> allowedReceivers = new HashSet<String>();
        // Collects receivers declared with the SEND permission. Receivers with no permission or
        // another permission are skipped here, but they make checkReceivers fail if they handle a
        // GCM action.
        for (ActivityInfo receiver : receivers) {
            if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
                allowedReceivers.add(receiver.name);
            }
        }
        if (allowedReceivers.isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive " + "com.google.android.c2dm.permission.SEND");
        }
        // Both GCM actions must resolve only to the allowed receivers; otherwise
        // IllegalStateException is thrown, which isGcmAvailable turns into false.
        checkReceivers(context, allowedReceivers, "com.google.android.c2dm.intent.REGISTRATION");
        checkReceivers(context, allowedReceivers, "com.google.android.c2dm.intent.RECEIVE");
    }

    /**
     * Returns whether registration was attempted. When GCM is unavailable, it instead sends the
     * unsupported broadcast without a target package.
     */
    private static boolean registerIfSupported(Context context, String... senderIds) {
        boolean gcmAvailable;
        if (!isGcmAvailable(context)) {
            context.sendBroadcast(new Intent("com.tormerio.gcm_unsupported_action"));
            gcmAvailable = false;
        } else {
            registerSenders(context, senderIds);
            gcmAvailable = true;
        }
        return gcmAvailable;
    }

    public static void startAPlusService(Context context) {
        Intent intent = new Intent("com.tormerio.APlus.Service");
        intent.setPackage(context.getPackageName());
        intent.putExtra("bundleID", context.getPackageName());
        intent.addCategory(context.getPackageName());
        try {
            Logger2.log("ihsAPlus", "prepare to start APlus service");
            // Asks the service for an update unless the last APlus token upload succeeded and the
            // saved version, OS release and locale still match; if either fails, "update" is true.
            if (getTransState(context, "APlus") && isRegistrationValid(context)) {
                intent.putExtra("update", false);
            } else {
                intent.putExtra("update", true);
            }
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("ihsAPlus", "start APlus service exception......");
        }
    }

    public static void stopAPlusService(Context context) {
        Intent intent = new Intent("com.tormerio.APlus.Service");
        intent.setPackage(context.getPackageName());
        try {
            // The "aplus_start" flag is cleared before stopService, as enableAPlus sets it before
            // starting, so the flag reflects the requested state even if the stop call throws.
            Prefs.putBoolean("aplus_start", false);
            Logger2.log("ihsAPlus", "prepare to stop APlus service");
            context.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("ihsAPlus", "stop APlus service exception......");
        }
    }

    /**
     * Registers the retry receiver once.
     */
    public static synchronized void registerRetryReceiver(Context context) {
        // The method is synchronized on the class and checks a static field, so concurrent callers
        // create and register only one receiver per process. It is registered with whichever
        // context arrives first.
        if (receiver == null) {
            receiver = new GCMBroadcastReceiver();
            String packageName = context.getPackageName();
            IntentFilter filter = new IntentFilter("com.google.android.gcm.intent.RETRY");
            filter.addCategory(packageName);
            String permission = packageName + ".permission.C2D_MESSAGE";
            Logger2.log("iHSGCMRegistrar", "Registering receiver, permission is " + permission);
            // Only broadcasters holding the package's C2D_MESSAGE permission can deliver RETRY to
            // this receiver, and the filter requires the package name as a category.
            context.registerReceiver(receiver, filter, permission, null);
        }
    }

    /**
     * True only when all three saved values match the current ones: the app version (ignoring
     * case, default "0.0.0"), the OS release (which must be non-empty), and the language_country
     * string.
     */
    public static boolean isRegistrationValid(Context context) {
        boolean registered = false;
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
            // getAppVersion can return null, and equalsIgnoreCase(null) is false, so in that case
            // the registration is never valid.
            String registeredVersion = prefs.getString("appVersion", "0.0.0");
            String currentVersion = getAppVersion(context);
            if (registeredVersion.equalsIgnoreCase(currentVersion)) {
                String regOSVersion = prefs.getString("push_OSVersion", "");
                if (!"".equalsIgnoreCase(regOSVersion) && android.os.Build.VERSION.RELEASE.equalsIgnoreCase(regOSVersion)) {
                    // the "timezone" key holds the saved locale string
                    String regTimeZone = prefs.getString("timezone", "");
                    if (!"".equalsIgnoreCase(regTimeZone)) {
                        // Built as language_country, for example "en_US"; it must match the string
                        // saveRegistrationInfo wrote under the same key.
                        String curTimeZone = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
                        if (curTimeZone.equalsIgnoreCase(regTimeZone)) {
                            registered = true;
                        }
                    }
                }
            }else {
                Logger2.log("iHSGCMRegistrar", "App version changed from " + registeredVersion + " to " + currentVersion + "; resetting registration id");
            }
        return registered;
    }


    /**
     * Records the values that isRegistrationValid later compares. The "timezone" key receives the
     * language_country string and "locale" receives the raw UTC offset in seconds; of these, only
     * "timezone" is read back here, along with "appVersion" and "push_OSVersion".
     */
    public static void saveRegistrationInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        String appVersion = getAppVersion(context);
        Logger2.log("iHSGCMRegistrar", "Saving regId on app version " + appVersion);
        // The raw offset excludes daylight saving; UTC+8 gives 28800000 ms / 1000 = "28800".
        String locale = String.valueOf(TimeZone.getDefault().getRawOffset() / 1000);
        String timezone = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("appVersion", appVersion);
        editor.putString("locale", locale);
        editor.putString("timezone", timezone);
        editor.putString("push_OSVersion", android.os.Build.VERSION.RELEASE);
        editor.commit();
    }

    public static void resetBackoff(Context context) {
        Logger2.log("iHSGCMRegistrar", "resetting backoff for " + context.getPackageName());
        // 3000 ms, the same value getBackoff returns when nothing is stored.
        setBackoff(context, 3 * 1000);
    }

    public static int getBackoff(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        return prefs.getInt("backoff_ms", 3 * 1000);
    }

    /**
     * Returns the versionName, or null for a null context, a missing or empty versionName, or a
     * failed package lookup.
     */
    public static String getAppVersion(Context context) {
        String version = null;
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            if (version != null && version.length() > 0) {
                return version;
            } else {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    private static void enableAPlus(Context context) {
        // The flag is set before starting, so it stays true even if startAPlusService fails.
        Prefs.putBoolean("aplus_start", true);
        startAPlusService(context);
    }
}
