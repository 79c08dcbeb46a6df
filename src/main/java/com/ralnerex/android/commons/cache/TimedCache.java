package com.ralnerex.android.commons.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Timed cache. Values are removed from the cache when their time-to-live expires.
 *
 * @param <K> Type of the key.
 * @param <V> Type of the value.
 */
public final class TimedCache<K, V> {

    private final long ttlMillis;
    private final Map<K, V> values;
    /**
     * Holds the same keys as values and records the time of each key's last put.
     */
    private final Map<K, Long> timestamps;

    /**
     * Creates a new timed cache.
     * @param ttlMillis The value in ms after which a value in the cache is cleared.
     */
    public TimedCache(final long ttlMillis) {
        this.ttlMillis = ttlMillis;
        values = new HashMap<K, V>();
        timestamps = new HashMap<K, Long>();
    }

    /**
     * Returns the value mapped to a key.
     * @param key Key of the value to return. If the value associated with the given key exists, but isn't in the
     *            cache anymore (since it timed out), it gets removed.
     * @return The value or <code>null</code> if there's no value mapped to that key in the cache.
     */
    public final V get(final K key) {
        synchronized (this) {
            final Long timestamp = timestamps.get(key);
            // Expiry is checked only here, so stale entries stay in memory until read or removed.
            // With ttl 1000, a value put at t=0 is expired at t=1000.
            final boolean isTimedOut = (timestamp != null) && (System.currentTimeMillis() - timestamp >= ttlMillis);
            if (isTimedOut) {
                // The timed-out value is removed from both maps and not returned.
                remove(key);
                return null;
            } else {
                return values.get(key);
            }
        }
    }

    public final void put(final K key, final V value) {
        synchronized (this) {
            values.put(key, value);
            // Putting again restarts the key's time-to-live.
            timestamps.put(key, System.currentTimeMillis());
        }
    }

    public final V remove(final K key) {
        synchronized (this) {
            timestamps.remove(key);
            return values.remove(key);
        }
    }
}
