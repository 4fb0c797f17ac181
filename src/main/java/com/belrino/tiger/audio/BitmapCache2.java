/*
 * An LruCache of bitmaps whose size and removal hooks forward to overridable methods. Because
 * sizeOfBitmap returns 1, the maxSize passed in is a count of entries, not bytes.
 */
package com.belrino.tiger.audio;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapCache2 extends LruCache<Object, Bitmap> {
	final PhotoLoader loader;

	BitmapCache2(PhotoLoader aPhotoLoader, int maxSize) {
		super(maxSize);
		loader = aPhotoLoader;
	}

	// Every entry counts as one unit of the cache size
	protected int sizeOfBitmap(Object key, Bitmap value) {
		return 1;
	}

	/**
	 * Called on every eviction, removal or replacement. It does nothing here.
	 */
	protected void onBitmapEvicted(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue) {
		/* NOP */
	}

	@Override
	protected void entryRemoved(boolean evicted, Object key, Bitmap oldValue, Bitmap newValue) {
		onBitmapEvicted(evicted, key, oldValue, newValue);
	}

	@Override
	protected int sizeOf(Object key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}
}
