/*
 * Stand-in for the support library's LruCache under its shrunk name android.support.v4.c.f:
 * a(key) = get, a(key, value) = put, b() = maxSize, c() = snapshot; subclasses override
 * b(key, value) = sizeOf and a(evicted, key, old, new) = entryRemoved. Backed by android.util.LruCache.
 */
package android.support.v4.c;

import android.util.LruCache;

import java.util.Map;

public class f {
    private final LruCache<Object, Object> cache;

    public f(int maxSize) {
        cache = new LruCache<Object, Object>(maxSize) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return f.this.b(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                f.this.a(evicted, key, oldValue, newValue);
            }
        };
    }

    /** get */
    public final Object a(Object key) {
        return cache.get(key);
    }

    /** put */
    public final Object a(Object key, Object value) {
        return cache.put(key, value);
    }

    /** maxSize */
    public final int b() {
        return cache.maxSize();
    }

    /** snapshot, most recently used last */
    public final Map c() {
        return cache.snapshot();
    }

    /** size */
    public final int size() {
        return cache.size();
    }

    /** entryRemoved */
    protected void a(boolean evicted, Object key, Object oldValue, Object newValue) {
    }

    /** sizeOf */
    protected int b(Object key, Object value) {
        return 1;
    }
}
