/*
 * Background thread that runs one PlistLoader.load with null credentials, so file checks, parsing
 * and the request start happen off the caller's thread.
 */
package com.tormerio.remote.config;

class PlistLoaderThread extends Thread {

    private final String plistName;
    private final String url;
    final PlistLoader loader;

    PlistLoaderThread(PlistLoader loader, String plistName, String url) {
        this.loader = loader;
        this.plistName = plistName;
        this.url = url;
    }

    public void run() {
        this.loader.load(this.plistName, this.url, null, null);
        // Thread.run does nothing here because no Runnable was given.
        super.run();
    }
}
