/*
 * Message states with integer codes. Codes 31 to 37 are specific FAIL variants, and fromCode maps
 * a code back to its constant.
 */
package com.belrino.tiger.api;

import android.util.SparseArray;

public enum MessageStatus {
    UNKNOWN(0), 
    SENDING(1), 
    TIMEOUT(2), 
    FAIL(3), 
    SUCCESS(4), 
    RECEIVING(5), 
    DOWNLOADING(6), 
    FAIL_LOCAL_USER_OFFLINE(31), 
    FAIL_REMOTE_USER_INVALID(32), 
    FAIL_NO_NETWORK(33), 
    FAIL_STORAGE_PROBLEM(34), 
    FAIL_NOT_ENOUGH_CREDIT(35), 
    FAIL_NOT_SUPPORT_COUNTRY(36), 
    FAIL_INVALID_REMOTE_NUMBER(37);
    
    private static final SparseArray<MessageStatus> valuesByCode = new SparseArray<MessageStatus>();
    private int code = 0;

    private MessageStatus(int c) {
        this.code = c;
    }

    /**
     * Returns null for an unmapped code: fromCode(33) gives FAIL_NO_NETWORK, but fromCode(7) gives
     * null. MessageType, by contrast, falls back to UNKNOWN.
     */
    public static MessageStatus fromCode(int c) {
        MessageStatus t = (MessageStatus) valuesByCode.get(c);
        return t;
    }

    
    public int getCode() {
        return this.code;
    }

    static {
        // The map is filled here, after all constants and valuesByCode exist; the constructor runs
        // too early to register itself.
        for (MessageStatus t : values()) {
            valuesByCode.put(Integer.valueOf(t.getCode()), t);
        }
    }
}
