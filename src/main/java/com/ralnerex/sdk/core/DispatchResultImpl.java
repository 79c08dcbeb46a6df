package com.ralnerex.sdk.core;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.CorrelationId;
import com.ralnerex.sdk.DispatchResult;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Implementation of the <code>DispatchResult</code> interface.
 *
 * @see com.ralnerex.sdk.DispatchResult
 */
public class DispatchResultImpl implements DispatchResult, Serializable {

    /**
     * The same table is returned by getParameters, so "e_result" must stay in it; isOk calls
     * equals on that value without a null test.
     */
    private final Hashtable result;

    private final Action action;

    private byte[] data;

    /**
     * Construct the result of a request.
     *
     * @param result the result properties.
     * @param action the action that was sent.
     * @throws IllegalArgumentException when result does not contain an
     *                                  'e_result' parameter.
     */
    public DispatchResultImpl(final Hashtable result, final Action action) throws IllegalArgumentException {
        if (result == null) {
            throw new IllegalArgumentException("results cannot be null");
        }

        if (action == null) {
            throw new IllegalArgumentException("action cannot be null");
        }

        // This check is what lets isOk skip its own null test.
        if (result.get("e_result") == null) {
            throw new IllegalArgumentException("results map should contain e_result key");
        }

        this.result = result;
        this.action = action;
    }

    /**
     * Construct the result of a request.
     * It contains binary data that was send as a response to the given Action.
     *
     * @param result the result properties.
     * @param action the action that was sent.
     * @param data   the response data.
     * @throws IllegalArgumentException when result does not contain an
     *                                  'e_result' parameter.
     */
    public DispatchResultImpl(final Hashtable result, final Action action, final byte[] data) {
        // Same checks as the two-argument constructor; data is not checked and may be null.
        if (result == null) {
            throw new IllegalArgumentException("results cannot be null");
        }

        if (action == null) {
            throw new IllegalArgumentException("action cannot be null");
        }

        if (result.get("e_result") == null) {
            throw new IllegalArgumentException("results map should contain e_result key");
        }

        this.result = result;
        this.action = action;
        this.data = data;
    }

    /**
     * Returns the correlation identifier; always <code>null</code>.
     *
     * @return <code>null</code>.
     */
    public final CorrelationId getCorrelationId() {
        return null;
    }

    /**
     * Convenience method. Returns <code>true</code> if the action was performed
     * successfully (i.e. e_result parameter has value 'OK').
     *
     * @return is the result 'OK' ?
     */
    public final boolean isOk() {
        // Only the exact value "OK" counts as success; "ok" or any other value gives false.
        return (result.get("e_result").equals("OK"));
    }

    /**
     * Convenience method.
     *
     * @return the Hashtable.
     */
    public final Hashtable getParameters() {
        // This is the live table, not a copy.
        return result;
    }

    public final Action getAction() {
        return action;
    }

    /**
     * Returns a <code>String</code> that represents the value of this <code>DispatchResult</code>.
     *
     * @return the <code>String</code>
     */
    public final String toString() {
        return String.valueOf(result);
    }

    /**
     * The array held is returned, not a copy; null when built with the two-argument constructor.
     */
    public byte[] getData() {
        return data;
    }
}
