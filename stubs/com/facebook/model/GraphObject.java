/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphObject). A plain stand-in
 * written from the app's calls (FacebookSessionManager); not the vendor's code.
 */
package com.facebook.model;

/**
 * An object read from the Graph API, as named properties.
 */
public interface GraphObject {

    /**
     * @param propertyName the property name, e.g. "id" or "name"
     * @return the property's value, or null when it has none
     */
    Object getProperty(String propertyName);
}
