/*
 * A last-in, first-out stack of objects kept in a growable list whose end is the top.
 */
package org.misarel;

import java.util.ArrayList;

public class ObjectStack {
    private ArrayList elements;

    public ObjectStack(int capacity) {
        this.elements = new ArrayList(capacity);
    }

    public Object pop() {
        // Callers must check isEmpty first, since on an empty list the index is -1 and remove
        // throws IndexOutOfBoundsException.
        return this.elements.remove(elements.size() - 1);
    }

    public void push(Object o) {
        this.elements.add(o);
    }

    public boolean isEmpty() {
        return this.elements.isEmpty();
    }
}
