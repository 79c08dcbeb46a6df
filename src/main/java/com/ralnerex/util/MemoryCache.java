package com.ralnerex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages a Cache
 */
public final class MemoryCache {

    /**
     * The cache is a map with the key as KEY and a CachedItem as VALUE.
     * <p/>
     * The actual data is wrapped in a composite object (CachedItem) that holds references to the data plus meta data related to it.
     * This is needed as the Cache maintenance (purging) relies on the aforementioned meta data.
     */
    private Map<String, CachedItem> cache;

    /**
     * The maximum RAM capacity of the cache
     */
    private int maxRam;

    /**
     * the amount of consumed RAM
     */
    private int usedMemory;

    /**
     * helper list needed for implementing listeners
     */
    private List<DataCacheListener> listeners;

    /**
     * Counts calls to put, so the capacity check runs only every fifth put rather than on each
     * one.
     */
    private int ensureTestTrigger;

    /**
     * Creates and returns a new instance of an in-memory data cache.
     * Once the RAM cache capacity is exceeded elements from the Cache are removed.
     *
     * @param ramCapacity the capacity of the cache
     */
    public MemoryCache(final int ramCapacity) {
        maxRam = ramCapacity;
        cache = new HashMap<String, CachedItem>();
        listeners = new ArrayList<DataCacheListener>();
    }

    /**
     * Caches data under the key.
     * When the cache capacity is exceeded LRU rules are used for purging Cache
     *
     * @param key  - the KEY as used to retrieve the data at a later point in time
     * @param data - the data to be cached
     */
    public synchronized void put(String key, Object data) {
        CachedItem cItem = new CachedItem(key, data);
        CachedItem oldItem = cache.put(key, cItem);
        if (oldItem != null) {
            usedMemory -= oldItem.getSize();
        }
        usedMemory += cItem.getSize();
        // True on the first put and then on every fifth one (counts 0, 5, 10 ...). Between checks
        // usedMemory can go above maxRam.
        if (ensureTestTrigger++ % 5 == 0) {
            ensureCapacity();
        }
    }

    /**
     * Removes the entry mapped to key.
     *
     * @param key the key
     */
    public synchronized void remove(String key) {
        CachedItem removedItem = cache.remove(key);
        if (removedItem != null) {
            usedMemory -= removedItem.getSize();
        }
    }

    /**
     * Retrieves the cached data for the given KEY.
     *
     * @param key the KEY of the data to be retrieved from the cache
     * @return null if the cache does NOT contain a value for the given KEY
     */
    public synchronized Object get(String key) {
        CachedItem cachedItem = cache.get(key);
        Object value = null;
        if (cachedItem != null) {
            // Refreshing the access time moves this item later in the eviction order.
            cachedItem.setLastAccessedTime(System.currentTimeMillis());
            value = cachedItem.get();
        }
        return value;
    }

    /**
     * Clears the entire cache
     */
    public synchronized void clear() {
        cache.clear();
        usedMemory = 0;
    }

    /**
     * Ensures that the Cache does not exceed the configured cache capacity.
     * At the moment this is technically achieved by an LRU scheme.
     * Cache objects that exceed the LRU check and are thus no longer cache worthy are passed to the listeners
     */
    private void ensureCapacity() {

        // Nothing is evicted until usedMemory reaches maxRam.
        if (usedMemory >= maxRam) {

            List<CachedItem> cachedItemsList = new ArrayList<CachedItem>();
            cachedItemsList.addAll(cache.values());
            // CachedItem sorts by last access time, so the least recently used items come first.
            Collections.sort(cachedItemsList);

            List<Object> rawDataList = new ArrayList<Object>();
            // One third, rounded down: 10 items evict 3, and fewer than 3 items evict none.
            int amountToBeCollected = cachedItemsList.size() / 3;

            int count = 0;
            synchronized (cache) {
                // usedMemory is rebuilt from only the items that stay in the cache.
                usedMemory = 0;
                for (CachedItem cItem : cachedItemsList) {

                    Object data = cItem.get();
                    if (data == null) {
                        // ghost element, get rid of it
                        cache.remove(cItem.getKey());
                    } else if (count < amountToBeCollected) {
                        // among the least recently used, evict it
                        cache.remove(cItem.getKey());
                        rawDataList.add(data);
                    } else {
                        usedMemory += cItem.getSize();
                    }
                    // count also advances for ghost items, so they use up eviction slots.
                    count++;
                }
            }

            // Asks the VM to collect now that the evicted references are out of the map.
            System.gc();

            if (!rawDataList.isEmpty()) {
                // Listeners receive only the evicted data, not ghosts, and are not called when
                // nothing was evicted.
                notifyOnMemoryCacheLimitReached(rawDataList);
            }
        }
    }

    public synchronized void addDataCacheListener(DataCacheListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeDataCacheListener(DataCacheListener listener) {
        listeners.remove(listener);
    }

    /**
     * Iterating over a copy lets a listener add or remove listeners during its callback without a
     * ConcurrentModificationException.
     */
    private synchronized void notifyOnMemoryCacheLimitReached(final List<Object> dataDiscarded) {

        List<DataCacheListener> listenersCopy = new ArrayList<DataCacheListener>(listeners);
        for (DataCacheListener listener : listenersCopy) {
            listener.onMemoryCacheLimitReached(dataDiscarded);
        }
    }

    public static interface DataCacheListener {

        void onMemoryCacheLimitReached(List<Object> dataDiscarded);
    }

    /**
     * Holds a reference to the data that is to be actually cached.
     * Also provides access to additional meta data of the cached data. (such as last accessed time, size, etc..)
     * <p/>
     */
    private static class CachedItem implements Comparable<CachedItem> {

        private final Object object;
        private final String key;
        private long lastAccessedTime;
        /**
         * -1 means the size has not been computed yet.
         */
        private int size = -1;

        private CachedItem(String key, Object value) {
            this.object = value;
            this.key = key;
            this.lastAccessedTime = System.currentTimeMillis();
        }

        public String getKey() {
            return key;
        }

        private long getLastAccessedTime() {
            return lastAccessedTime;
        }

        private void setLastAccessedTime(long lastAccessedTime) {
            this.lastAccessedTime = lastAccessedTime;
        }

        /**
         * A byte array counts as its length, any other object as 1 and null as 0. A non-null size
         * is computed once and then reused.
         */
        private int getSize() {
            Object data = get();

            if (null != data && this.size == -1) {
                if (data instanceof byte[]) {
                    this.size = ((byte[]) data).length;
                } else {
                    this.size = 1;
                }
            } else if (data == null) {
                this.size = 0;
            }
            return this.size;
        }

        private Object get() {
            return object;
        }

        @Override
        public int compareTo(CachedItem another) {
            // Orders by last access time, oldest first. It does not agree with equals, which
            // compares keys only.
            return lastAccessedTime < another.lastAccessedTime ? -1 : (lastAccessedTime > another.lastAccessedTime ? 1 : 0);
        }

        @Override
        public String toString() {
            return key;
        }

        /**
         * Equality and hashCode use only the key.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (null == obj) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            CachedItem other = (CachedItem) obj;
            if (null == key) {
                if (other.key != null) {
                    return false;
                }
            } else if (!key.equals(other.key)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((key == null) ? 0 : key.hashCode());
            return result;
        }

    }
}
