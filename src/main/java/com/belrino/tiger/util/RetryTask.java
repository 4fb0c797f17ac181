/*
 * Posted with a 10-second delay by FileLoaderTask.retry; when run, it resubmits the same loader to
 * the executor.
 */
package com.belrino.tiger.util;

class RetryTask implements Runnable {
    final FileLoaderTask loader;

    RetryTask(FileLoaderTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        this.loader.manager.executor.execute(this.loader);
    }
}
