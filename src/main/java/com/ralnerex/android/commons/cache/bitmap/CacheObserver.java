package com.ralnerex.android.commons.cache.bitmap;

/**
 * Represents a listener/observer that's notified when a bitmap gets stored or removed from a cache.
 */
public interface CacheObserver {

    /**
     * Receives the image id the cache was given.
     */
    void onPut(final String key);

    void onRemove(final String key);
}
