package com.ralnerex.sdk.core.network;

import com.ralnerex.sdk.Action;

import java.util.Hashtable;

/**
 * Interface to handle the result of executed actions.
 * Can be implemented by any class that wants to handle a JSON result of an action that has been executed
 * by the server.
 */
public interface ResultHandler {
    /**
     * Signals that a action has been executed, and that a JSON result can be handled. The exact contents of a successful
     * result depends on the handler that implements the result parser.
     *
     * @param jsonObject the JSON object with result properties for an executing action
     */
    void handleResult(Hashtable jsonObject);

    /**
     * Returns the action that is currently being executed.
     *
     * @return The action that is currently being executed.
     */
    Action getExecutingAction();
}
