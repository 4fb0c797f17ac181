/*
 * Kinds of application event; EventManager keeps one listener list per constant.
 */
package com.tormerio.event;

public enum EventType {

    EXIT_BY_BACK_KEY,
    EXIT_BY_HOME_KEY,
    APP_IN_FOREGROUND,
    APP_IN_BACKGROUND,
    GCM_TOKEN_RECEIVED,
    SESSION_START,
    SESSION_END,
    REMOTE_CONFIG_DATA_CHANGED
}
