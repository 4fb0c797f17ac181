/*
 * Iterates a snapshot list of weak references and returns each referent, which is null once that
 * listener has been collected; remove() always throws a RuntimeException.
 */
package com.belrino.tiger.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

class CallLogListenerIterator implements Iterator {

    final CallLogListenerList owner;

    private Iterator it;

    public CallLogListenerIterator(CallLogListenerList listenerList,
            ArrayList<WeakReference<?>> references) {
        this.owner = listenerList;
        this.it = references.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.it.hasNext();
    }

    @Override
    public Object next() {
        return ((WeakReference<?>) this.it.next()).get();
    }

    @Override
    public void remove() {
        throw new RuntimeException("do not support remove() function");
    }
}
