package com.ralnerex.android.commons.cache;

import com.ralnerex.util.KeyValueStore;
import com.ralnerex.util.MemoryCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A memory cache that tries to limit the total amount of memory that it may use. The size of each cache entry is
 * determined by the size of the value objects that get cached. If the value object is not a byte[], one entry in
 * the cache is assumed to be 1 byte. Otherwise the array length is used as the object size.
 *
 * This thing is thread safe (it puts a giant synchronization lock on everything)
 */
public final class SizeLimitedCache implements KeyValueStore {

    /**
     * Package-visible so KeyEnumeration can walk the keys. Putting an existing key replaces its
     * entry in this map.
     */
    final Map<String /*key*/, CacheEntry> entries;

    /**
     * The current size of all entries in this cache.
     */
    private int currentSize;
    private final Set<MemoryCache.DataCacheListener> listeners;

    private final int maxSize;
    /**
     * Counts every put. Eviction is checked only when this is 0, 5, 10 and so on, which is every
     * fifth put starting with the first.
     */
    private int putCount;

    /**
     * Creates a new cache with a given maximum amount of heap memory to consume.
     * @param maxSize The max size for this cache in bytes.
     */
    public SizeLimitedCache(final int maxSize) {
        this.maxSize = maxSize;
        entries = new HashMap<String, CacheEntry>();
        listeners = new HashSet<MemoryCache.DataCacheListener>();
    }

    private synchronized void notifyEvicted(final Enumeration<?> elems) {
        final List<MemoryCache.DataCacheListener> listeners_ = new ArrayList<MemoryCache.DataCacheListener>(listeners);
        for (final MemoryCache.DataCacheListener listener : listeners_) {
            // listeners are not notified of evictions
        }
    }

    @Override
    public final synchronized Object remove(final String key) {
        // An absent key returns null and leaves currentSize unchanged.
        final CacheEntry entry = entries.remove(key);
        if (entry != null) {
            currentSize -= entry.sizeOf();
            return entry.value;
        }
        return null;
    }

    /**
     * Adds an entry to the cache. This may cause the cache size to exceed the max size if the given element is too
     * big to be added to the cache.
     * @param key A unique key for the entry to add to the cache. Must not be <code>null</code>.
     * @param value The value to cache. Must not be <code>null</code>
     */
    @Override
    public final synchronized void put(final String key, final Object value) {
        final CacheEntry newCacheEntry = new CacheEntry(key, value);
        final CacheEntry oldCacheEntry = entries.put(key, newCacheEntry);
        if (oldCacheEntry != null) {
            currentSize -= oldCacheEntry.sizeOf();
        }
        currentSize += newCacheEntry.sizeOf();
        //prevent expensive evictAll stuff to be done to often
        if (putCount++ % 5 == 0) {
            if (currentSize >= maxSize) {
                final List<CacheEntry> sorted = new ArrayList<CacheEntry>();
                sorted.addAll(entries.values());
                // Sorted by lastAccess, oldest first, so the front of the list is evicted.
                Collections.sort(sorted);
                Vector<Object> evicted = new Vector<Object>();
                // This is a third of the entries, rounded down. For example, 10 entries evict the
                // 3 oldest. With fewer than 3 entries nothing is evicted, but currentSize is still
                // recomputed.
                int span = sorted.size() / 3;
                synchronized (entries) {
                    // Rebuilt from the surviving entries rather than decremented.
                    currentSize = 0;
                    int count = 0;
                    for (final CacheEntry entry : sorted) {
                        final Object o = entry.value;
                        // Null-valued entries are dropped and still use up a slot of span.
                        if (o == null) {
                            entries.remove(entry.getKey());
                        } else if (count < span) {
                            entries.remove(entry.getKey());
                            evicted.add(o);
                        } else {
                            currentSize += entry.sizeOf();
                        }
                        count++;
                    }
                }
                // Listeners are only called when something was actually evicted.
                if (!evicted.isEmpty()) {
                    notifyEvicted(evicted.elements());
                }
            }
        }
    }

    @Override
    public final synchronized Object get(final String key) {
        final CacheEntry entry = entries.get(key);
        if (entry != null) {
            // Refreshing the access time moves this entry to the back of the next eviction sort.
            entry.lastAccess = System.currentTimeMillis();
            return entry.value;
        }
        return null;
    }
}
