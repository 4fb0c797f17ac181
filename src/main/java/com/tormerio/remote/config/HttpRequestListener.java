package com.tormerio.remote.config;

/**
 * Outcome of an HttpRequest, called on the request's own thread.
 */
public interface HttpRequestListener {
    /** A 2xx response arrived; its body is request.getInputStream(). */
    void onSuccess(HttpRequest request);

    void onFailure(HttpRequest request, Exception exception);
}
