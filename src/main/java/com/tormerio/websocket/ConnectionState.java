package com.tormerio.websocket;

/**
 * State of the push socket. UNKNOWN until the first connect.
 */
public enum ConnectionState {
    CONNECTED, CONNECTING, DISCONNECTED, UNKNOWN
}
