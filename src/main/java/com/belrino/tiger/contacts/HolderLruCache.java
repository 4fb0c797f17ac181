/*
 * Subclass of android.support.v4.c.f for PhotoHolder values. Its a and b overrides cast to
 * PhotoHolder and pass the values to the typed hooks, and maxSize goes to the superclass.
 */
package com.belrino.tiger.contacts;

class HolderLruCache extends android.support.v4.c.f {
    final PhotoLoader photoLoader;

    HolderLruCache(PhotoLoader photoLoader, int maxSize) {
        super(maxSize);
        this.photoLoader = photoLoader;
    }

    /**
     * Returns the sizeInBytes of an item.
     */
    protected int sizeOfHolder(Object key, PhotoHolder photoHolder) {
        // Counts encoded bytes, not the decoded bitmap's size; a holder with null bytes counts as
        // 0.
        return photoHolder.bytes != null ? photoHolder.bytes.length : 0;
    }

    protected void onHolderEvicted(boolean evicted, Object key, PhotoHolder oldPhotoHolder, PhotoHolder newPhotoHolder) {
    }

    @Override
    protected void a(boolean evicted, Object key, Object oldValue, Object newValue) {
        onHolderEvicted(evicted, key, (PhotoHolder) oldValue, (PhotoHolder) newValue);
    }

    @Override
    protected int b(Object key, Object value) {
        return sizeOfHolder(key, (PhotoHolder) value);
    }
}
