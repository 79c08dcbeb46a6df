/*
 * Builds the "check" action from four required strings and, in the longer constructor, two
 * optional ones; a null required value throws IllegalArgumentException before any parameter is
 * set.
 */
package com.ralnerex.sdk.core.network.actions;

import com.ralnerex.sdk.core.ActionImpl;

import java.util.Hashtable;

public class CheckAction extends ActionImpl {

    public CheckAction(final String e_version, final String e_device, final String e_build, final String e_operator) {
        // The initial capacity of 4 fits the four required parameters; a Hashtable grows if the
        // optional ones are added.
        super("check", new Hashtable(4));
        if (e_version == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }
        if (e_device == null) {
            throw new IllegalArgumentException("e_device cannot be null");
        }
        if (e_build == null) {
            throw new IllegalArgumentException("e_build cannot be null");
        }
        if (e_operator == null) {
            throw new IllegalArgumentException("e_operator cannot be null");
        }
        setParameter("e_version", e_version);
        setParameter("e_device", e_device);
        setParameter("e_build", e_build);
        setParameter("e_operator", e_operator);
    }

    public CheckAction(final String e_version, final String e_device, final String e_build,
                       final String e_operator, final String e_user, final String e_network) {
        // Delegates first so the null checks always run; a null e_user or e_network is left out
        // rather than rejected.
        this(e_version, e_device, e_build, e_operator);
        if (e_user != null) {
            setParameter("e_user", e_user);
        }
        if (e_network != null) {
            setParameter("e_network", e_network);
        }
    }

}
