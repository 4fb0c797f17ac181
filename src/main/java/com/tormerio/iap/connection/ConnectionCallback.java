/*
 * Receives a connection's parsed response, or its combined error code and message.
 */
package com.tormerio.iap.connection;

public interface ConnectionCallback {
    void onError(int responseCode, String msg, Object identifier);
    void onSuccess(Object response, Object identifier);
}
