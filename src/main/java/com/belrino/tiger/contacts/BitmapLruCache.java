/*
 * Subclass of android.support.v4.c.f whose a and b overrides cast their Object values to Bitmap
 * and pass them to the typed hooks below. maxSize goes straight to the superclass constructor.
 */
package com.belrino.tiger.contacts;

import android.graphics.Bitmap;

class BitmapLruCache extends android.support.v4.c.f {
    final PhotoLoader photoLoader;

    BitmapLruCache(PhotoLoader photoLoader, int maxSize) {
        super(maxSize);
        this.photoLoader = photoLoader;
    }

    /**
     * Every bitmap counts as a single entry.
     */
    protected int sizeOfBitmap(Object key, Bitmap bitmap) {
        return 1;
    }

    protected void onBitmapEvicted(boolean evicted, Object key, Bitmap oldBitmap, Bitmap newBitmap) {
    }

    @Override
    protected void a(boolean evicted, Object key, Object oldValue, Object newValue) {
        // Both values are cast, so a value that is not a Bitmap throws ClassCastException here.
        onBitmapEvicted(evicted, key, (Bitmap) oldValue, (Bitmap) newValue);
    }

    @Override
    protected int b(Object key, Object value) {
        return sizeOfBitmap(key, (Bitmap) value);
    }
}
