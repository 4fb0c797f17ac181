package com.tormerio.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Process-wide references the framework reads instead of passing a Context around. The
 * Application sets application, context, appContext and activityContext (all the application)
 * in its onCreate; each screen, as it starts (BaseActivity, BaseSimpleActivity; MainActivity also in
 * its onCreate), sets activity, which runOnUiThread callers use, and makes itself the
 * activityContext the alerts show their dialogs on and start their screens from.
 */
public class AppContext {
    public static Application application;
    public static Context context;
    public static Context appContext;
    public static Context activityContext;
    public static Activity activity;

    /**
     * True when a package with this name is installed. An empty name is never installed.
     */
    public static boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
