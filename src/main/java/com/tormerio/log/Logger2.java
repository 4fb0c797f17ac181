/*
 * Static logging wrappers over android.util.Log: each method picks a level and either the fixed
 * tag or a caller's tag, and the short or older-named methods (d, e, w, warning, logError, logTag,
 * print and the like) just forward to another method. Messages pass through String.valueOf, so a
 * null message is logged as "null" instead of failing.
 */
package com.tormerio.log;

import android.util.Log;

/**
 * The one logger of the whole tree: every package's Logger, Logger2 and DebugLog stand on it.
 */
public class Logger2 {

    /**
     * Tag used by every overload that takes no tag.
     */
    private static final String TAG = "HiTalk";

    /** Picks the development servers and extra checks when true; a release build leaves it false. */
    public static boolean debugMode = false;

    /**
     * The four is-methods all read the same debugMode flag.
     */
    public static boolean isDebug() {
        return debugMode;
    }

    public static boolean isDebugEnabled() {
        return debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isDebugging() {
        return debugMode;
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, String.valueOf(msg), t);
    }

    public static void info(String msg, Throwable t) {
        Log.i(TAG, String.valueOf(msg), t);
    }

    /**
     * log and info write at the same info level.
     */
    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, String.valueOf(msg), t);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        // Unlike the other tagged methods, the tag is passed through String.valueOf too, so a null
        // tag becomes "null".
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warning(String msg) {
        warn(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logException(Throwable t) {
        // The throwable's own text is the message, followed by its stack trace.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void print(Throwable t) {
        logException(t);
    }
}
