package com.ralnerex.sdk;

import java.util.Enumeration;

/**
 * Provides the way to set action parameters.
 *
 */
public interface Action {
    /**
     * Returns action name.
     *
     * @return action name
     */
    String getName();

    /**
     * Returns action parameter names.
     *
     * @return action parameter names
     */
    Enumeration getParameterNames();

    /**
     * Returns action parameter value.
     * @param name parameter name
     *
     * @return action parameter value
     */
    String getParameterValue(String name);

    /**
     * Returns whether it is safe to use KO socket.
     * @return true if KO can be triggered after this action is sent. If KO happens while action is processed, action
     * will be retried. false otherwise.
     */
    boolean isKORecoverable();

    /**
     * Removes action parameter.
     * @param name parameter name
     * @return previous parameter value or null if it is not set
     */
    String removeParameter(String name);

    /**
     * Sets action parameter.
     *
     * @param name parameter name
     * @param value parameter value
     */
    void setParameter(String name, String value);
}
