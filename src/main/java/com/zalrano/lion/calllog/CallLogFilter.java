package com.zalrano.lion.calllog;

/**
 * Which calls a history list shows: every call, or only the missed ones (result 2).
 */
public enum CallLogFilter {
    ALL, MISSED
}
