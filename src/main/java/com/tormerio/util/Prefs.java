/*
 * Static reads and writes on the app's default SharedPreferences. The store is looked up through
 * AppContext.context on every call, so the Application must have set that field first. When a key
 * is missing, the getters give false, 0, null, or the caller's default for getInt.
 */
package com.tormerio.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The framework's settings store: the application's default shared preferences, reached through
 * AppContext.context so callers need no Context.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.context);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void putBoolean(String key, boolean value) {
        // commit writes to storage on the calling thread before returning, and each put is its own
        // commit.
        prefs().edit().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
