/*
 * Exposes the keys of a SizeLimitedCache as an Enumeration by wrapping an iterator over its
 * entries' key set, taken once at construction.
 */
package com.ralnerex.android.commons.cache;

import java.util.Enumeration;
import java.util.Iterator;

final class KeyEnumeration implements Enumeration {

    final SizeLimitedCache owner;
    Iterator<String> keys;

    KeyEnumeration(final SizeLimitedCache cache) {
        this.owner = cache;
        keys = owner.entries.keySet().iterator();
    }

    public final boolean hasMoreElements() {
        return keys.hasNext();
    }

    public final Object nextElement() {
        return keys.next();
    }
}
