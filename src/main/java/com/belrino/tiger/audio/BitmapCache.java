/*
 * LRU cache of ImageData keyed by any object. Each entry is sized by the length of its data array,
 * so the max size is a byte budget. An entry with null data counts as 0 and is never pushed out by
 * its own size.
 */
package com.belrino.tiger.audio;

import android.support.v4.util.LruCache;

class BitmapCache extends LruCache<Object, ImageData> {

    final PhotoLoader loader;

    BitmapCache(PhotoLoader loader, int size) {
        super(size);
        this.loader = loader;
    }

    @Override
    protected int sizeOf(Object key, ImageData value) {
        return ((value.data != null) ? value.data.length : 0);
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, ImageData oldValue, ImageData newValue) {
        // nothing to release when an entry leaves the cache
    }
}
