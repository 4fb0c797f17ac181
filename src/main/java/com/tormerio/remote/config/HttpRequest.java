/*
 * Runs one GET with 30-second timeouts on a new thread, reads the whole body into memory, and then
 * calls the listener once, on that thread. Any exception, including a non-2xx status, ends in
 * onFailure; after success the body can be read again and again through getInputStream.
 */
package com.tormerio.remote.config;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET on a background thread; the whole body is kept and the listener told the outcome.
 */
public class HttpRequest {
    private HttpRequestListener listener;
    private byte[] responseBody;

    public HttpRequest() {
    }

    public HttpRequest(HttpRequestListener listener) {
        this.listener = listener;
    }

    public void setListener(HttpRequestListener listener) {
        this.listener = listener;
    }

    public void execute(String url) {
        start(url, null, null);
    }

    public void start(String url) {
        start(url, null, null);
    }

    /** With a username, the request carries basic authentication. */
    public void start(final String url, final String username, final String password) {
        // Every call starts its own thread, so two starts on one request run at once and share
        // responseBody and the listener.
        new Thread("HttpRequest") {
            @Override
            public void run() {
                load(url, username, password);
            }
        }.start();
    }

    private void load(String url, String username, String password) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (username != null) {
                // A null password is sent as empty, e.g. user "a" gives "a:".
                String credentials = username + ":" + (password == null ? "" : password);
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            int responseCode = connection.getResponseCode();
            // Integer division keeps only the status class: 204 gives 2 and passes, 304 gives 3
            // and fails.
            if (responseCode / 100 != 2) {
                throw new IOException("HTTP " + responseCode + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is stored only after the whole stream has been read, so a read failure
            // leaves any earlier body in place.
            responseBody = out.toByteArray();
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure(this, e);
            }
            return;
        } finally {
            // The connection is closed before either listener call, both on failure and on
            // success.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs only when the try finished without an exception, after the finally block.
        if (listener != null) {
            listener.onSuccess(this);
        }
    }

    /** The response body; IllegalStateException before a response has arrived. */
    public InputStream getInputStream() {
        if (responseBody == null) {
            throw new IllegalStateException("no response");
        }
        // Each call wraps the stored bytes in a new stream that starts at the first byte.
        return new ByteArrayInputStream(responseBody);
    }
}
