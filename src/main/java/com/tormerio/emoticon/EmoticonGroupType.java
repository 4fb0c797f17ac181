/*
 * Lists emoticon group kinds with numeric codes; fromCode maps a code back to its constant and
 * returns null for unknown codes.
 */
package com.tormerio.emoticon;

/**
 * Types of Emoticon Groups.
 *
 */

public enum EmoticonGroupType {
    RECENT(0),
    EMOJI(1),
    STICKER(2),
    ANIMATED_STICKER(3);

    public int code;

    private EmoticonGroupType(int code) {
        this.code = code;
    }

    public static EmoticonGroupType fromCode(int code) {
        for (EmoticonGroupType type : EmoticonGroupType.values()) {
            if (type.code == code) {
                return type;
            }
        }

        return null;
    }

    /**
     * Returns the code rather than the name, so concatenating STICKER gives "2".
     */
    public String toString() {
        return String.valueOf(this.code);
    }
}
