/*
 * Presence states with fixed int codes from 0 to 3. A static SparseArray, filled once when the
 * class loads, maps each code back to its constant.
 */
package com.belrino.tiger.api;

import android.util.SparseArray;

public enum PresenceStatus2 {
    OFFLINE(0), BUSY(1), AWAY(2), ONLINE(3);

    private int code;

    private PresenceStatus2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private static final SparseArray codeMap = new SparseArray();

    static {
        for (PresenceStatus2 status : PresenceStatus2.values()) {
            codeMap.put(status.getCode(), status);
        }
    }

    /**
     * A code outside 0 to 3 returns null, because SparseArray.get yields null for a missing key.
     */
    public static PresenceStatus2 fromCode(int code) {
        return (PresenceStatus2) codeMap.get(code);
    }

}
