package com.ralnerex.android.commons.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Quick-n-dirty size-bounded cache that drops the oldest inserted entry when full.
 *
 * @param <K> Type of the key.
 * @param <V> Type of the value.
 */
public final class LruCache<K, V> {

    /**
     * The map keeps insertion order and get does not reorder it, so the oldest inserted entry goes
     * first, not the least recently read.
     */
    private final int maxSize;
    private final LinkedHashMap<K, V> map;

    public LruCache(final int maxSize) {
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<K, V >();
    }

    public final V get(final K key) {
        synchronized (map) {
            return map.get(key);
        }
    }

    public final void put(final K key, final V value) {
        synchronized (map) {
            // Eviction runs before the insert and only above maxSize, so up to maxSize + 1 entries
            // are held. For example, maxSize 2 keeps 3.
            if (map.size() > maxSize) {
                final Iterator<K> iterator = map.keySet().iterator();
                if (iterator.hasNext()) {
                    map.remove(iterator.next());
                }
            }

            map.put(key, value);
        }
    }
}
