/*
 * Wraps one cached value with its key, a lazily computed size and a last-access time; ordering
 * follows lastAccess so the least recently used entries sort first, while equality and hashing
 * depend only on the key.
 */
package com.ralnerex.android.commons.cache;

final class CacheEntry implements Comparable {

    /**
     * Minus one marks the size as not yet computed; sizeOf fills it on the first call and reuses
     * it afterwards.
     */
    int size = -1;
    final Object value;
    private final String key;
    /**
     * Set at creation and refreshed by the owning cache on each read.
     */
    long lastAccess;

    CacheEntry(final String key, final Object value) {
        this.value = value;
        this.key = key;
        lastAccess = System.currentTimeMillis();
    }

    /**
     * A byte array counts as its length (a 512-byte array gives 512), any other value counts as 1,
     * and null counts as 0.
     */
    int sizeOf() {
        if ((value != null) && (size == -1)) {
            if (value instanceof byte[]) {
                size = ((byte[]) value).length;
            } else {
                size = 1;
            }
        } else if (value == null) {
            size = 0;
        }
        return size;
    }
    
    public final String getKey() {
        return key;
    }

    public final int compareTo(final Object o) {
        // entries that were accessed longer ago are sorted first
        final CacheEntry entry = (CacheEntry) o;
        if (lastAccess < entry.lastAccess) {
            return -1;
        } else if (lastAccess > entry.lastAccess) {
            return 1;
        } else {
            return 0;
        }
    }

    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CacheEntry other = (CacheEntry) obj;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }
    
    public final String toString() {
        return key;
    }
}
