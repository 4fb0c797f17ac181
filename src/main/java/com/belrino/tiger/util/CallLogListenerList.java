/*
 * Keeps listeners through weak references, so being listed does not keep a listener alive. add,
 * addFirst and remove first prune cleared references, and they skip duplicates, compared by
 * identity. iterator() copies the list under the lock, so later changes do not affect an iteration
 * that is already running. Every method except toString synchronizes on the instance.
 */
package com.belrino.tiger.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class CallLogListenerList implements Iterable {

    private LinkedList listeners = new LinkedList<WeakReference<?>>();

    /**
     * Walks from the end so that removing an entry does not shift the entries still to be checked.
     * WeakReference does not override equals, so remove(Object) drops exactly this entry.
     */
    private synchronized void removeClearedReferences() {
        int size = this.listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            WeakReference<Object> weakRef = (WeakReference)this.listeners.get(i);
            if ((weakRef == null) || (weakRef.get() == null)) {
                this.listeners.remove(weakRef);
            }
        }
    }

    private boolean containsListener(Object listener) {
        int size = this.listeners.size();
        for (int i = 0; i < size; i++) {
            WeakReference<Object> weakRef = (WeakReference)this.listeners.get(i);
            // Compares referents with ==, so two distinct but equal listeners are both kept.
            if ((weakRef != null) && (weakRef.get() == listener)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void add(Object listener)
    {
        removeClearedReferences();

        if (!containsListener(listener))
            this.listeners.add(new WeakReference<Object>(listener));
    }

    public synchronized void remove(Object listener)
    {
        int i = 0;
        for (int size = this.listeners.size(); i < size; ++i)
        {
            WeakReference<?> weakRef = (WeakReference)this.listeners.get(i);

            if ((weakRef == null) || (weakRef.get() != listener))
                continue;

            // Clearing instead of removing keeps the indices of this forward loop valid; the prune
            // below then drops the cleared entries.
            weakRef.clear();
        }

        removeClearedReferences();
    }

    public synchronized void addFirst(Object listener)
    {
        removeClearedReferences();

        if (!containsListener(listener))
            this.listeners.addFirst(new WeakReference<Object>(listener));
    }

    @Override
    public synchronized Iterator iterator()
    {
        // The copy is taken while holding the lock. An entry whose listener is collected after the
        // copy yields null from next().
        return new CallLogListenerIterator(this, new ArrayList<WeakReference<?>>(this.listeners));
    }

    @Override
    public String toString() {
        String ret = "";
        int i = 0;
        for (int size = this.listeners.size(); i < size; ++i) {
            WeakReference<?> ref = (WeakReference)this.listeners.get(i);
            if (ref == null || ref.get() == null) {
                continue;
            }
            ret += "\n " + i + ": " + ref.get();
        }
        return ret;
    }

}
