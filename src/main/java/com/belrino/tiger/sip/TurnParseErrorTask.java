/*
 * Runs on the fetcher's handler when the reply could not be parsed, and reports failure with no
 * host and ports of -1.
 */
package com.belrino.tiger.sip;

class TurnParseErrorTask implements Runnable {

    final TurnFetchTask fetchTask;

    TurnParseErrorTask(final TurnFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        fetchTask.fetcher.config.onRelayAddressReady(false, null, -1, -1, -1);
    }
}
