/*
 * Result of a request: a success flag and a Hashtable of properties, also exposed as
 * getParameters.
 */
package com.ralnerex.sdk;

import java.util.Hashtable;

public interface Response {

    boolean isSuccess();

    Hashtable getProperties();

    /**
     * Same as getProperties.
     */
    default Hashtable getParameters() {
        return getProperties();
    }

}
