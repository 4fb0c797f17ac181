/*
 * Posted to a Handler by FileLoaderTask so the listener receives the load result on the handler's
 * thread instead of the worker thread.
 */
package com.belrino.tiger.util;

class ResultNotifier implements Runnable {
    final FileLoaderTask loader;
    private final LoadResult result;

    ResultNotifier(FileLoaderTask loader, LoadResult result) {
        this.loader = loader;
        this.result = result;
    }

    @Override
    public void run() {
        this.loader.listener.onResult(this.result);
    }
}
