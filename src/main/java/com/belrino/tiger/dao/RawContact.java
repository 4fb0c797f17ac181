/*
 * Holds one raw contact row; equals and hashCode use only id, so rows with the same id but
 * different versions compare equal.
 */
package com.belrino.tiger.dao;

public class RawContact {
    public Long id;
    public int rawVersion;
    public long localContactId;

    @Override
    public boolean equals(Object o) {
        return (o instanceof RawContact)
                && (id == null ? ((RawContact) o).id == null : id.equals(((RawContact) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
