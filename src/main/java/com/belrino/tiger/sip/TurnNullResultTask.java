/*
 * Runs on the fetcher's handler when the HTTP fetch returned nothing, and reports failure with no
 * host and ports of -1.
 */
package com.belrino.tiger.sip;

class TurnNullResultTask implements Runnable {

    final TurnFetchTask fetchTask;

    TurnNullResultTask(final TurnFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        fetchTask.fetcher.config.onRelayAddressReady(false, null, -1, -1, -1);
    }
}
