package com.ralnerex.sdk.core;

import com.ralnerex.sdk.Action;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Implementation of the <code>Action</code> interface.
 *
 * @see com.ralnerex.sdk.Action
 */
public class ActionImpl implements Action, Serializable {

    private final Hashtable params;

    private final String name;

    private final boolean koRecoverable;

    /**
     * Creates an action. Reads out the arguments and converts these to the internal
     * representation needed to construct the tcp/message.
     *
     * @param name the name of the action, as a <code>String</code>.
     */
    public ActionImpl(final String name) {
        this(name, null, false);
    }

    /**
     * Creates an action. Reads out the arguments and converts these to the internal
     * representation needed to construct the tcp/message.
     *
     * @param name   the name of the action, as a <code>String</code>.
     * @param params the parameter names and values.
     */
    public ActionImpl(final String name, final Hashtable params) {
        this(name, params, false);
    }

    /**
     * Creates an action. Reads out the arguments and converts these to the internal 
     * representation needed to construct the tcp/message.
     * 
     * @param name          the name of the action, as a <code>String</code>.
     * @param params        the parameter names and values.
     * @param koRecoverable whether a KO result for this action is recoverable.
     */
    public ActionImpl(final String name, final Hashtable params, final boolean koRecoverable) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        // The table is kept as given, not copied, so the caller's Hashtable gains the "e_action"
        // entry and shares every later change.
        this.params = (params == null ? new Hashtable() : params);
        // The name also travels as the "e_action" parameter, so it is listed by getParameterNames
        // and shown by toString like any other parameter.
        this.params.put("e_action", name);
        this.name = name;
        this.koRecoverable = koRecoverable;
    }

    public String getName() {
        return name;
    }

    /**
     * Values are cast to String, so a table passed to the constructor must hold only String
     * values; a missing name gives null.
     */
    public String getParameterValue(final String name) {
        return (String) params.get(name);
    }

    /**
     * Returns an <code>Enumeration</code> containing the parameter names (Strings)
     * of the parameters available within this <code>Action</code>.
     *
     * @return the parameter names.
     */
    public Enumeration getParameterNames() {
        return params.keys();
    }

    /**
     * Sets the parameter with the given name to the value provided.
     * Note: the type of an Action cannot be changed after construction.
     *
     * @param name  the new parameter name.
     * @param value the new parameter value.
     * @throws IllegalArgumentException if <code>name</code> or <code>value</code> equals <code>null</code>.
     */
    public void setParameter(final String name, final String value) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("value cannot be null (name=" + name + ")");
        }
        // Keeps the "e_action" parameter equal to getName when parameters are set; only the
        // constructor writes it.
        if ("e_action".equals(name)) {
            throw new IllegalArgumentException("not allowed to change the type of the action");
        }
        params.put(name, value);
    }

    public String removeParameter(final String name) {
        return (String) params.remove(name);
    }

    /**
     * Returns a <code>String</code> that represents the value of this <code>Action</code>.
     *
     * @return the <code>String</code>
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Action[").append(name).append("] Parameters: ");
        // Hashtable key order is unspecified, so the parameter order in this text can vary.
        for (Iterator p = params.keySet().iterator(); p.hasNext(); ) {
            String name = (String) p.next();
            sb.append(name).append(": ").append(params.get(name)).append("; ");
        }
        return sb.toString();
    }

    public boolean isKORecoverable() {
        return koRecoverable;
    }
}
