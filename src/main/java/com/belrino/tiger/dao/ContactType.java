/*
 * Maps each contact type to a fixed integer code and back. A SparseArray is filled once from
 * values() in the static block, and fromCode returns null for a code with no constant, such as 4.
 */
package com.belrino.tiger.dao;

import android.util.SparseArray;

public enum ContactType {
    UNKOWN_CONTACT(0), DUMMY_CONTACT(1), LOCAL_CONTACT(2), GTALK_CONTACT(3);

    int code;
    private static final SparseArray valuesByCode = new SparseArray();

    static {
        final ContactType[] types = ContactType.values();
        for (final ContactType type : types) {
            valuesByCode.put(type.getCode(), type);
        }
    }

    ContactType(int code) {
        this.code = code;
    }

    public static ContactType fromCode(final int code) {
        return (ContactType) valuesByCode.get(code);
    }

    public int getCode() {
        return code;
    }
}
