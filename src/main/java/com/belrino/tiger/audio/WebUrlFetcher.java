/*
 * Entry point for getting a web URL for a message resource. fetchWebUrl runs a WebUrlRequest on a
 * new thread, and notifyFailure posts a false result through the handler so the listener runs on
 * the handler's thread.
 */
package com.belrino.tiger.audio;

import android.os.Handler;

import com.tormerio.log.Logger2;

public class WebUrlFetcher {

    public static void fetchWebUrl(String resourceUrl, Message2 message, Handler handler,
            WebUrlListener listener) {
        Logger2.debug("getWebUrl(), message = " + message + ", handler = " + handler +
                ", listener = " + listener);
        new Thread(new WebUrlRequest(handler, listener, message, resourceUrl)).start();
    }

    static void notifyFailure(Handler handler, WebUrlListener listener) {
        handler.post(new WebUrlFailureTask(listener));
    }

}
