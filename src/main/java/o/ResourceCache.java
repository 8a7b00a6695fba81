/*
 * A size-bounded LruCache whose capacity is fixed when it is constructed.
 */
package o;

import android.util.LruCache;

public class ResourceCache<K, V> extends LruCache<K, V> {
    public ResourceCache(int maxSize) {
        super(maxSize);
    }
}
