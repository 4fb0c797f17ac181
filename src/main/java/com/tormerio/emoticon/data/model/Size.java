/*
 * Mutable width and height pair with value equality.
 */
package com.tormerio.emoticon.data.model;

public final class Size {

    public int width;
    public int height;

    public Size() {
    }

    public Size(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison rejects null and any argument that is not a Size.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final Size size = (Size) o;
        return this.width == size.width && this.height == size.height;
    }

    @Override
    public int hashCode() {
        // Depends on both mutable fields; for example, Size(2, 3) hashes to 31 * 2 + 3 = 65.
        // Change the fields only while the object is not a key in a hashed collection.
        return 31 * this.width + this.height;
    }

    @Override
    public String toString() {
        // Produces, for example, Size(2, 3).
        return new StringBuilder(32).append("Size(").append(this.width).append(", ").append(this.height).append(")").toString();
    }
}
