package com.tormerio.http;

import java.util.Map;

/**
 * Events of one HttpConnection, in order: onResponseReceived, onDataReceived (per chunk) with
 * onProgress, then onFinished; or onFailed. Delivered on the handler given to start, if any.
 */
public interface HttpConnectionListener {
    void onResponseReceived(HttpConnection connection, int responseCode, String message, Map headers);

    void onDataReceived(HttpConnection connection, byte[] bytes);

    /** Percent of the announced length received so far. */
    void onProgress(HttpConnection connection, int progress);

    /** The whole response (of any status) arrived. */
    void onFinished(HttpConnection connection);

    void onFailed(HttpConnection connection, Exception e);
}
