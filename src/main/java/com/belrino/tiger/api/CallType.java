/*
 * Call routes, each with a stable integer code, plus a reverse lookup from a code to its constant.
 */
package com.belrino.tiger.api;

import android.util.SparseArray;

public enum CallType{
    XMPP_TO_XMPP(0), 
    XMPP_TO_NUMBER(1), 
    SIP_TO_SIP(2), 
    SIP_TO_NUMBER(3);
    
    private static final SparseArray<CallType> valuesByCode = new SparseArray<CallType>();
    private int code = 0;

    private CallType(int c) {
        this.code = c;
    }

    /**
     * Returns null for a code with no constant: fromCode(2) gives SIP_TO_SIP, but fromCode(4)
     * gives null.
     */
    public static CallType fromCode(int c) {
        CallType t = (CallType) valuesByCode.get(Integer.valueOf(c).intValue());
        return t;
    }

    
    public int getCode() {
        return this.code;
    }

    static {
        // The map is filled here because static fields initialize after the constants; the
        // constructors run before valuesByCode exists.
        for (CallType t : values()) {
            valuesByCode.put(Integer.valueOf(t.getCode()), t);
        }
    }

}
