/*
 * Map-like store of objects keyed by property name.
 */
package com.ralnerex.util;

public interface KeyValueStore {

    Object get(String propName);

    void put(String propName, Object value);

    Object remove(String propName);
}
