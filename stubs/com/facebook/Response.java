/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.Response). A plain stand-in written from
 * the app's calls (FacebookSessionManager); not the vendor's code.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer to a {@link Request}.
 */
public class Response {

    private final GraphObject graphObject;

    Response(final Map<String, Object> properties) {
        this.graphObject = properties == null ? null : new MapGraphObject(properties);
    }

    /**
     * @return the object answered, or null when the request got no answer
     */
    public final GraphObject getGraphObject() {
        return graphObject;
    }

    /**
     * A graph object backed by a map.
     */
    private static final class MapGraphObject implements GraphObject {

        private final Map<String, Object> properties;

        MapGraphObject(final Map<String, Object> properties) {
            this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
        }

        @Override
        public Object getProperty(final String propertyName) {
            return properties.get(propertyName);
        }

        @Override
        public String toString() {
            return "GraphObject" + properties;
        }
    }
}
