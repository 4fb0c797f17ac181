/*
 * Stand-in for the support library's android.support.v4.util.LruCache: the platform
 * android.util.LruCache under the support name.
 */
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
