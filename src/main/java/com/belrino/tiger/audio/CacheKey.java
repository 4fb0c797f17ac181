package com.belrino.tiger.audio;

/**
 * An object key supporting String values.
 *
 */
final class CacheKey {

    private final String value;

    private CacheKey(String value) {
        this.value = value;
    }

    /**
     * Creates a {@link CacheKey} with the given String value.
     */
    public static CacheKey of(String value) {
        return new CacheKey(value);
    }

    /**
     * Two nulls compare equal, so keys with a null value match each other.
     */
    private boolean equalsSafe(Object obj1, Object obj2) {
        if (obj1 == null && obj2 == null) {
            return true;
        }
        if (obj1 != null && obj2 != null) {
            return obj1.equals(obj2);
        }
        return false;
    }

    /**
     * Returns the String value of this key.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the value of this key.
     */
    public Object getValueObject() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires the exact class; CacheKey is final, so no subclass can compare equal.
        if (getClass() != o.getClass()) {
            return false;
        }
        CacheKey that = (CacheKey) o;
        if (!equalsSafe(this.value, that.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null value hashes to 31; equal values give equal hashes, matching equals.
        return 31 + ((value == null) ? 0 : value.hashCode());
    }
}
