/*
 * Each listener is bound to one BaseConnection and writes network events into it. Data chunks go
 * to its buffer and the status code to responseCode. Finish or failure marks it finished, closes
 * the buffer and takes it out of its queue.
 */
package com.tormerio.iap.connection;

import com.tormerio.http.HttpConnection;
import com.tormerio.http.HttpConnectionListener;

import java.util.Map;

// Forwards the HTTP connection events to its BaseConnection.
class ConnectionListener implements HttpConnectionListener {
    final BaseConnection owner;
    ConnectionListener(BaseConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(HttpConnection connection) {
        owner.finished = true;
        // parseResponse runs before the queue removal, so this request's own callback fires before
        // any duplicates receive copies of its result.
        owner.parseResponse();
        owner.closeStream();
        owner.connection = null;
        if (owner.queue != null)
            owner.queue.remove(owner);

        owner.queue = null;
    }

    @Override
    public void onProgress(HttpConnection connection, int progress) {

    }

    @Override
    public void onResponseReceived(HttpConnection connection, int responseCode, String message, Map headers) {
        String lengthValue;
        int length;
        // Only these two spellings of the header name are checked; any other casing, or no header
        // at all, gives a length of 0.
        if (headers.containsKey("Content-Length"))
            lengthValue = (String) headers.get("Content-Length");
        else if (headers.containsKey("content-length"))
            lengthValue = (String) headers.get("content-length");
        else
            lengthValue = null;

        if (lengthValue != null)
            length = Integer.parseInt(lengthValue);
        else
            length = 0;

        owner.setResponseCode(responseCode, length);
    }

    @Override
    public void onFailed(HttpConnection connection, Exception e) {
        owner.finished = true;
        owner.error = e;
        // Reported with error code 0, so the callback receives "0|" followed by the exception
        // message.
        owner.notifyError(0, e.getMessage());
        owner.closeStream();
        owner.connection = null;
        if (owner.queue != null)
            owner.queue.remove(owner);

        owner.queue = null;
    }

    @Override
    public void onDataReceived(HttpConnection connection, byte[] bytes) {
        owner.writeData(bytes);
    }
}
