/*
 * Limits how many connections run at once. New connections wait in a first-in, first-out pending
 * list and start while fewer than maxActive are active. When an active connection reports
 * completion through remove, its result is copied to active connections with the same URL, and
 * pending ones fill the freed slots.
 */
package com.tormerio.iap.connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestQueue {

    private List active;
    private List pending;
    private int maxActive;

    public RequestQueue(int limit)
    {
        maxActive = limit;
        active = new ArrayList(maxActive);
        pending = new ArrayList();
    }

    private void propagateResult(BaseConnection connection)
    {
        if (active.contains(connection))
            active.remove(connection);

        List copy = new ArrayList(maxActive);
        copy.addAll(active);
        // Iterates over a copy because copyFrom ends with each duplicate's listener calling
        // remove, which changes active.
        for (Iterator it = copy.iterator(); it.hasNext();)
        {
            BaseConnection request = (BaseConnection)it.next();
            request.copyFrom(connection);
        }

        copy.clear();

        fillActive();
    }

    public void fillActive()
    {
        // With a limit of 0, nothing ever leaves pending.
        while (active.size() < maxActive && pending.size() > 0)
        {
            BaseConnection connection = (BaseConnection)pending.get(0);
            if (connection.start())
                active.add(connection);
            pending.remove(0);
        }
    }

    public void enqueue(BaseConnection connection)
    {
        if (connection == null)
            return;

        pending.add(connection);
        // The queue is set before starting, because start reads it to look for active duplicates.
        connection.queue = this;
        fillActive();
    }

    public List getActive()
    {
        return active;
    }

    public void remove(BaseConnection connection)
    {
        if (pending.contains(connection))
            pending.remove(connection);
        if (active.contains(connection))
            propagateResult(connection);
    }
}
