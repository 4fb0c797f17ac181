/*
 * Runs one HTTP request per object, keeps the response body in memory and reports the outcome
 * through a ConnectionCallback, while RequestQueue decides when each request starts. execute
 * builds an HttpConnection and starts it with a ConnectionListener, which feeds data, the response
 * code and completion back into the fields here. Two requests count as the same when their URLs
 * match. start lets a request that matches an active one wait instead of running; copyFrom later
 * hands it that request's buffered body, code and error. Subclasses turn the body into a result by
 * overriding parseResponse.
 */
package com.tormerio.iap.connection;

import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.http.HttpConnection;
import com.tormerio.http.HttpConnectionListener;
import com.tormerio.http.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class BaseConnection {
    protected HttpConnection connection;
    protected ConnectionCallback callback;
    protected Handler handler;
    protected HttpConnectionListener listener;
    protected ByteArrayOutputStream responseBody;
    protected HttpMethod method;
    protected int responseCode;
    protected Object identifier;
    protected String body;
    protected String url;
    /**
     * Set by the listener on finish or failure; copyFrom ignores a request once this is true.
     */
    public boolean finished;
    public RequestQueue queue;
    Exception error;

    protected BaseConnection(String url, Handler handler, Object identifier, ConnectionCallback callback) {
        this.listener = new ConnectionListener(this);
        this.responseBody = new ByteArrayOutputStream();
        // -1 means no response code has arrived yet; ReceiptConnection treats it as a failure,
        // since -1/100 is 0 in integer division.
        this.responseCode = -1;
        this.url = url;
        this.handler = handler;
        method = HttpMethod.GET;
        this.identifier = identifier;
        this.callback = callback;
        finished = false;
    }

    /**
     * Replays completion through the listener, so a copied result takes the same finish or failure
     * path as a real response, including removal from the queue.
     */
    private void notifyResult(boolean success) {
        if (success)
            listener.onFinished(connection);
        else
            listener.onFailed(connection, error);
    }

    private void prepareRequest() {
        connection = new HttpConnection();
        connection.setMethod(method);

        if (!TextUtils.isEmpty(body)) {
            connection.setBody(body.getBytes());
        }

        // Timeouts are in milliseconds: up to 30 seconds to connect and 10 seconds per read.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(10000);
    }

    final void closeStream() {
        try {
            responseBody.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void setResponseCode(int responseCode, int contentLength) {
        this.responseCode = responseCode;
    }

    /**
     * Packs the code and message into one "code|message" string: code 400 with "bad" gives
     * "400|bad", and a null or empty message gives "400|". The HTTP response code is passed
     * separately.
     */
    protected void notifyError(int errorCode, String errorMsg) {
        if (callback != null) {
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "";
            }
            callback.onError(responseCode, errorCode + "|" + errorMsg, identifier);
        }
    }

    protected void writeData(byte[] data) {
        try {
            responseBody.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on completion and does nothing here; ReceiptConnection overrides it to read the body.
     */
    protected void parseResponse() {

    }

    public boolean execute() {
        prepareRequest();
        if (connection.start(url, handler, listener)) {
            return true;
        }
        return false;
    }

    /**
     * Only the URL is compared, so method and body play no part in deciding duplicates.
     */
    public boolean isSameRequest(BaseConnection other) {
        return url.equals(other.url);
    }

    /**
     * Acts only while a connection is live; the listener nulls it on finish or failure, so a later
     * cancel does nothing.
     */
    public void cancel() {
        if (connection != null) {
            connection.cancel();
            connection = null;
            closeStream();
        }
    }

    public void copyFrom(BaseConnection other) {
        if (finished || !isSameRequest(other))
            return;

        // Takes over the other request's buffer object itself instead of copying its bytes.
        responseBody = other.responseBody;
        responseCode = other.responseCode;
        error = other.error;

        if (connection != null)
            cancel();

        // Success is judged by body size alone: an empty body takes the failure path with the
        // copied error, and any body goes to onFinished, where parseResponse then checks the
        // copied response code.
        if (other.responseBody.size() > 0)
            notifyResult(true);
        else
            notifyResult(false);

    }

    /**
     * Always returns true, so fillActive always moves the request into active. When the URL
     * matches an active request, execute is skipped, and the request waits until propagateResult
     * copies that request's outcome to it.
     */
    public boolean start() {
        // An identical active request will share its result instead of running again
        for (BaseConnection request: (List<BaseConnection>) queue.getActive()) {
            if (isSameRequest(request))
                return true;
        }
        execute();
        return true;
    }
}
