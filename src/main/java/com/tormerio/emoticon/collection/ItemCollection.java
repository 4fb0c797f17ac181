/*
 * Holds a capacity and two empty lists, one presized to that capacity. Nothing besides the
 * constructor reads or changes them.
 */
package com.tormerio.emoticon.collection;

import java.util.ArrayList;
import java.util.List;

public class ItemCollection {
    private List reserved = null;
    private List items = null;
    private int capacity;

    public ItemCollection(int capacity) {
        this.capacity = capacity;
        reserved = new ArrayList(capacity);
        items = new ArrayList();
    }

}
