/*
 * Carries the parsed relay host and its TCP, UDP and TLS ports from the fetch thread to the
 * fetcher's handler thread, where it reports success to the call session. The TLS port is 0 when
 * the reply left it out.
 */
package com.belrino.tiger.sip;

class TurnSuccessTask implements Runnable {

    final TurnFetchTask fetchTask;
    private final String host;
    private final int tcpPort;
    private final int udpPort;
    private final int tlsPort;

    TurnSuccessTask(final TurnFetchTask fetchTask, final String host, final int tcpPort,
            final int udpPort, final int tlsPort) {
        this.fetchTask = fetchTask;
        this.host = host;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.tlsPort = tlsPort;
    }

    @Override
    public void run() {
        fetchTask.fetcher.config.onRelayAddressReady(true, host, tcpPort, udpPort, tlsPort);
    }
}
