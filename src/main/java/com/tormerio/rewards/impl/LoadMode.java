/*
 * Maps the integer "LoadMode" config value to an ordering strategy: 1 is random, 2 is sequential
 * rotation and 3 is CPM-sorted.
 */
package com.tormerio.rewards.impl;

import android.util.SparseArray;

enum LoadMode {
    RANDOM(1),
    SEQUENCE(2),
    CPM(3),;

    private static final SparseArray<LoadMode> idLookup = new SparseArray<>();

    static {
        for (LoadMode mode : LoadMode.values()) {
            idLookup.put(mode.getId(), mode);
        }
    }

    private int id;

    private LoadMode(int x) {
        this.id = x;
    }

    /**
     * SparseArray.get yields null for any id other than 1, 2 or 3.
     */
    public static LoadMode fromId(int id) {
        return idLookup.get(id);
    }

    public int getId() {
        return this.id;
    }
}
