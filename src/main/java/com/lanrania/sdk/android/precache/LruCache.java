/*
 * Caches values up to a total size and evicts the least recently used entries first. A
 * LinkedHashMap in access order keeps the eldest entry at the head of iteration, so trimToSize
 * removes from the head, while get and put move touched entries to the tail. Sizes come from
 * sizeOf, one per entry by default; subclasses can override create to fill misses and entryEvicted
 * to observe evictions. Public methods synchronize on the instance and keep counts of hits,
 * misses, puts, creates and evictions.
 */
package com.lanrania.sdk.android.precache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache {
	
	private int createCount;
	private int evictionCount;
	private int hitCount;
	private final LinkedHashMap map;
	private int maxSize;
	private int missCount;
	private int putCount;
	private int size;
	
	public LruCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		// true selects access order, which makes the head the least recently used entry.
		this.map = new LinkedHashMap(0, 0.75F, true);
	}
	
	private int safeSizeOf(Object key, Object value) {
		int entrySize = sizeOf(key, value);
		if (entrySize < 0) {
			throw new IllegalStateException("Negative size: " + key
					+ "=" + value);
		}
		return entrySize;
	}
	
	// Evicts eldest entries until the total size is at most targetSize.
	private void trimToSize(int targetSize) {
		for(;;) {
			if ((this.size <= targetSize) || (this.map.isEmpty())) {
				// Stops only when size is non-negative and an empty map has size 0; otherwise
				// sizeOf gave different numbers for one entry on adding and on removing.
				if ((this.size >= 0) && ((!this.map.isEmpty()) || (this.size == 0))) {
					break;
				}
				throw new IllegalStateException(getClass().getName()
						+ ".sizeOf() is reporting inconsistent results!");
			}
			Map.Entry eldest = (Map.Entry) this.map.entrySet().iterator()
					.next();
			if (eldest == null) {
				break;
			}
			Object key = eldest.getKey();
			Object value = eldest.getValue();
			this.map.remove(key);
			this.size -= safeSizeOf(key, value);
			this.evictionCount = (1 + this.evictionCount);
			entryEvicted(key, value);
		}
	}

	protected Object create(Object key) {
		return null;
	}

	public final synchronized int createCount() {
		return this.createCount;
	}

	protected void entryEvicted(Object key, Object value) {
		
	}

	public final synchronized void evictAll() {
		// -1 is below any valid size, so every entry is evicted and size must end at 0.
		trimToSize(-1);
	}

	public final synchronized int evictionCount() {
		return this.evictionCount;
	}

	public final synchronized Object get(Object key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		Object value = this.map.get(key);
		if (value != null) {
			this.hitCount = (1 + this.hitCount);
		} else {
			this.missCount = (1 + this.missCount);
			// On a miss, a value from create is counted, added and may push out older entries at
			// once; with the default create returning null, the miss just returns null.
			value = create(key);
			if (value != null) {
				this.createCount = (1 + this.createCount);
				this.size += safeSizeOf(key, value);
				this.map.put(key, value);
				trimToSize(this.maxSize);
			}
		}
		return value;
	}

	public final synchronized int hitCount() {
		return this.hitCount;
	}

	public final synchronized int maxSize() {
		return this.maxSize;
	}

	public final synchronized int missCount() {
		return this.missCount;
	}

	public final synchronized Object put(Object key, Object value) {
		if ((key == null) || (value == null)) {
			throw new NullPointerException("key == null || value == null");
		}
		this.putCount = (1 + this.putCount);
		// The new size is added before the replaced one is subtracted, e.g. sizes 3 then 5 for one
		// key move size by +5 -3 = +2.
		this.size += safeSizeOf(key, value);
		Object previous = this.map.put(key, value);
		if (previous != null) {
			this.size -= safeSizeOf(key, previous);
		}
		trimToSize(this.maxSize);
		return previous;
	}

	public final synchronized int putCount() {
		return this.putCount;
	}

	public final synchronized Object remove(Object key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		// Removal does not call entryEvicted.
		Object previous = this.map.remove(key);
		if (previous != null) {
			this.size -= safeSizeOf(key, previous);
		}
		return previous;
	}

	public final synchronized int size() {
		return this.size;
	}

	/**
	 * Default of 1 makes maxSize a count of entries.
	 */
	protected int sizeOf(Object key, Object value) {
		return 1;
	}

	public final synchronized Map snapshot() {
		// A copy in current access order, eldest first; changing it does not touch the cache.
		return new LinkedHashMap(this.map);
	}

	public final synchronized String toString() {
		int accesses = this.hitCount + this.missCount;
		// Integer division: 2 hits in 3 accesses gives 66; with no accesses 0 is reported instead
		// of dividing by zero.
		int hitPercent = accesses != 0 ? 100 * this.hitCount / accesses : 0;
		Object[] formatArgs = new Object[4];
		formatArgs[0] = Integer.valueOf(this.maxSize);
		formatArgs[1] = Integer.valueOf(this.hitCount);
		formatArgs[2] = Integer.valueOf(this.missCount);
		formatArgs[3] = Integer.valueOf(hitPercent);
		return String.format(
				"LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
				formatArgs);
	}

}
