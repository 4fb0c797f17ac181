/*
 * Runs one request per start() call on a new worker thread. Each listener event is posted through
 * the handler, or run on the worker when no handler was given. Events arrive in this order: the
 * status and headers first, then a data event for each chunk read, then either finished or failed.
 * Call the setters before start(), because load() reads them on the worker.
 */
package com.tormerio.http;

import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request on a background thread, streaming its response to an HttpConnectionListener.
 * A body is sent only with POST. After cancel no more events are delivered.
 */
public class HttpConnection {
    private HttpMethod method = HttpMethod.GET;
    private byte[] body;
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    /**
     * Both fields are volatile because cancel() runs on the caller's thread while load() runs on
     * the worker.
     */
    private volatile boolean cancelled = false;
    private volatile HttpURLConnection urlConnection;
    private Handler handler;
    private HttpConnectionListener listener;

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setConnectTimeout(int millis) {
        this.connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        this.readTimeout = millis;
    }

    /** False, and nothing sent, when the url is not a valid URL. */
    public boolean start(String url, Handler handler, HttpConnectionListener listener) {
        // The URL is parsed before any thread starts, so a bad URL can be reported synchronously
        // through the return value.
        final URL target;
        try {
            target = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }
        // These are assigned before Thread.start(), so the worker sees them.
        this.handler = handler;
        this.listener = listener;
        new Thread("HttpConnection") {
            @Override
            public void run() {
                load(target);
            }
        }.start();
        return true;
    }

    public void cancel() {
        cancelled = true;
        // The volatile field is read once so the null check and disconnect() act on the same
        // connection. Disconnecting makes a blocked read in load() throw, and the resulting
        // failure event is then dropped.
        HttpURLConnection connection = urlConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void load(URL url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            urlConnection = connection;
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // The enum constant's name is sent as the HTTP verb, so constant names must match real
            // verbs.
            connection.setRequestMethod(method.name());
            if (method == HttpMethod.POST && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            final int code = connection.getResponseCode();
            final String message = connection.getResponseMessage();
            final Map headers = new HashMap();
            // getHeaderFields() holds the status line under a null key, which is skipped. For a
            // repeated header only the first value is kept.
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            deliver(new Runnable() {
                public void run() {
                    listener.onResponseReceived(HttpConnection.this, code, message, headers);
                }
            });
            // The length is -1 when the server sends none, and then no progress events are sent.
            final int length = connection.getContentLength();
            // For status 400 and above the body comes from the error stream, which may be null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    int received = 0;
                    while ((n = in.read(buffer)) != -1) {
                        // Each chunk is copied because the buffer is reused before the posted
                        // event runs.
                        final byte[] chunk = new byte[n];
                        System.arraycopy(buffer, 0, chunk, 0, n);
                        received += n;
                        // With a length of 20000 and 8192 bytes received, progress is 40. The long
                        // multiply keeps received*100 from overflowing.
                        final int progress = length > 0 ? (int) (received * 100L / length) : 0;
                        deliver(new Runnable() {
                            public void run() {
                                listener.onDataReceived(HttpConnection.this, chunk);
                                if (length > 0) {
                                    listener.onProgress(HttpConnection.this, progress);
                                }
                            }
                        });
                    }
                } finally {
                    in.close();
                }
            }
            connection.disconnect();
            deliver(new Runnable() {
                public void run() {
                    listener.onFinished(HttpConnection.this);
                }
            });
        } catch (final Exception e) {
            // This may be null if openConnection() itself threw.
            HttpURLConnection connection = urlConnection;
            if (connection != null) {
                connection.disconnect();
            }
            deliver(new Runnable() {
                public void run() {
                    listener.onFailed(HttpConnection.this, e);
                }
            });
        }
    }

    private void deliver(final Runnable event) {
        Runnable guarded = new Runnable() {
            public void run() {
                // The cancelled flag is checked when the event runs rather than when it is queued,
                // so events already posted are dropped after cancel().
                if (!cancelled && listener != null) {
                    event.run();
                }
            }
        };
        if (handler != null) {
            handler.post(guarded);
        } else {
            guarded.run();
        }
    }
}
