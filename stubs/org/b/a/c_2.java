/*
 * Stand-in for the XMPP library's connection (shrunk name org.b.a.c_2): creation listeners,
 * connection listeners, packet listeners with filters, packet collectors and sending. Incoming
 * packets go to the collectors at once and to the listeners on the connection's own listener
 * thread, in arrival order.
 */
package org.b.a;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.b.a.a.c;
import org.b.a.b.j;

public abstract class c_2 {

    private static final List<h> creationListeners = new CopyOnWriteArrayList<h>();

    protected final List<i> connectionListeners = new CopyOnWriteArrayList<i>();
    private final Map<m, c> packetListeners = new ConcurrentHashMap<m, c>();
    private final List<k> collectors = new CopyOnWriteArrayList<k>();
    private final ExecutorService listenerThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "xmpp listener");
        thread.setDaemon(true);
        return thread;
    });

    /** Adds a listener told of every connection when it is first connected. */
    public static void a(h listener) {
        creationListeners.add(listener);
    }

    protected void fireConnectionCreated() {
        for (h listener : creationListeners) {
            listener.a(this);
        }
    }

    /** Adds a connection listener. */
    public void a(i listener) {
        connectionListeners.add(listener);
    }

    /** Adds a packet listener for the packets that pass the filter (all when null). */
    public void a(m listener, c filter) {
        packetListeners.put(listener, filter != null ? filter : packet -> true);
    }

    /** Removes a packet listener. */
    public void a(m listener) {
        packetListeners.remove(listener);
    }

    /** A new collector for the incoming packets that pass the filter. */
    public k a(c filter) {
        k collector = new k(this, filter);
        collectors.add(collector);
        return collector;
    }

    void removeCollector(k collector) {
        collectors.remove(collector);
    }

    /** Hands an incoming packet to the collectors and then to the packet listeners. */
    public void deliver(final j packet) {
        for (k collector : collectors) {
            collector.offer(packet);
        }
        listenerThread.execute(() -> {
            for (Map.Entry<m, c> entry : packetListeners.entrySet()) {
                if (entry.getValue().a(packet)) {
                    try {
                        entry.getKey().a(packet);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** Sends a packet. */
    public abstract void a(j packet);

    /** The full JID of the logged-in user, or null. */
    public abstract String d();

    /** Whether the connection is connected. */
    public abstract boolean f();

    /** Whether the user is authenticated. */
    public abstract boolean g();

    /** Connects to the server. */
    public abstract void i() throws am;

    /** Logs in with user name, password and resource. */
    public abstract void a(String username, String password, String resource) throws am;

    /** Disconnects. */
    public abstract void l();
}
