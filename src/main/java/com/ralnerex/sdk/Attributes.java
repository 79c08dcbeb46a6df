/*
 * A named set of string key/value attributes, with key enumeration and an emptiness check.
 */
package com.ralnerex.sdk;

import java.util.Enumeration;

public interface Attributes {

    String getName();

    String getAttribute(String key);

    void setAttribute(String key, String value);

    Enumeration getAttributeNames();

    boolean isEmpty();

}
