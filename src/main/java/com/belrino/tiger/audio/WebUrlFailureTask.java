/*
 * Runnable that reports a failed web URL lookup by calling the listener with false and a null URL.
 */
package com.belrino.tiger.audio;

class WebUrlFailureTask implements Runnable {

    private final WebUrlListener listener;

    WebUrlFailureTask(WebUrlListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onResult(false, null);
    }
}
