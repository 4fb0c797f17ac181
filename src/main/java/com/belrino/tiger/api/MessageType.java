/*
 * Message kinds with integer codes and two lookups, one by code and one by case-insensitive name,
 * both falling back to UNKNOWN.
 */
package com.belrino.tiger.api;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Locale;

public enum MessageType {
    UNKNOWN(-1), 
    TEXT(0), 
    AUDIO(1), 
    IMAGE(2), 
    STICKER(3);

    private static final SparseArray<MessageType> valuesByCode = new SparseArray<MessageType>();
    private static final HashMap<String, MessageType> valuesByName = new HashMap<String, MessageType>();
    private int code = 0;

    private MessageType(int c) {
        this.code = c;
    }

    public static MessageType fromCode(int c) {
        MessageType t = (MessageType) valuesByCode.get(c);
        // fromCode(-1) finds UNKNOWN in the map, and an unmapped code such as 9 gets it from the
        // fallback.
        return t == null ? UNKNOWN : t;
    }

    public static MessageType fromName(String name) {
        // Trims and uppercases with Locale.US, so " image " gives IMAGE; a null name throws
        // NullPointerException from trim.
        MessageType t = (MessageType) valuesByName.get(name.trim().toUpperCase(Locale.US));
        return t == null ? UNKNOWN : t;
    }

    public int getCode() {
        return this.code;
    }

    static {
        for (MessageType t : values()) {
            valuesByCode.put(Integer.valueOf(t.getCode()), t);
            // UNKNOWN is left out of the name map, yet fromName("unknown") still returns UNKNOWN
            // through the fallback.
            if (UNKNOWN != t) {
                valuesByName.put(t.toString(), t);
            }
        }
    }
}
