/*
 * Runnable posted to the handler that passes a successful web URL to the listener. It also keeps a
 * reference to the request that created it.
 */
package com.belrino.tiger.audio;

class WebUrlSuccessTask implements Runnable {

    private final WebUrlListener listener;
    private final String url;
    final WebUrlRequest owner;

    WebUrlSuccessTask(WebUrlRequest owner, WebUrlListener listener, String url) {
        this.owner = owner;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        listener.onResult(true, url);
    }
}
