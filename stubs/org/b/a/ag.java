/*
 * Stand-in for the XMPP library's configuration defaults (shrunk name org.b.a.ag): reply timeout
 * and keep-alive interval.
 */
package org.b.a;

public final class ag {

    static volatile int replyTimeout = 5000;

    public static int replyTimeout() {
        return replyTimeout;
    }
    static volatile int keepAliveInterval = 30000;

    private ag() {
    }

    /** Sets the packet reply timeout in ms. */
    public static void a(int timeout) {
        replyTimeout = timeout;
    }

    /** Sets the keep-alive interval in ms. */
    public static void b(int interval) {
        keepAliveInterval = interval;
    }
}
