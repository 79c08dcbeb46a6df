package com.ralnerex.sdk;

import java.util.Hashtable;

/**
 * Dispatch result.
 *
 */
public interface DispatchResult {
    /**
     * Returns the action that was executed.
     *
     * @return the action
     */
    Action getAction();

    /**
     * Returns action correlation id or null if there is none.
     *
     * @return action correlation id
     */
    CorrelationId getCorrelationId();

    /**
     * Returns data returned by action. Represents a second line of response after the first line that was
     * parsed into map.
     *
     * @return the data
     */
    byte[] getData();

    /**
     * Returns map of parameters returned from web site (immutable).
     *
     * @return map of parameters returned from web site (immutable)
     */
    Hashtable getParameters();

    /**
     * Returns true if action was processed successfully.
     *
     * @return true if action was processed successfully
     */
    boolean isOk();
}
