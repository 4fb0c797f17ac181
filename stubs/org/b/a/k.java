/*
 * Stand-in for the XMPP library's packet collector (shrunk name org.b.a.k): queues the incoming
 * packets that pass its filter until read or cancelled.
 */
package org.b.a;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.b.a.a.c;
import org.b.a.b.j;

public class k {

    private final c_2 connection;
    private final c filter;
    private final LinkedBlockingQueue<j> packets = new LinkedBlockingQueue<j>();

    k(c_2 connection, c filter) {
        this.connection = connection;
        this.filter = filter;
    }

    void offer(j packet) {
        if (filter == null || filter.a(packet)) {
            packets.offer(packet);
        }
    }

    /** The next matching packet, waiting at most the given ms; null on timeout. */
    public j a(long timeout) {
        try {
            return packets.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Stops collecting. */
    public void a() {
        connection.removeCollector(this);
    }
}
