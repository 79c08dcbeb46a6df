/*
 * Builds the "recover" action; the shorter constructors funnel into the six-argument one, which
 * rejects a null hash, user, password or network and adds encoding and time only when given.
 */
package com.ralnerex.sdk.core.network.actions;

import com.ralnerex.sdk.core.ActionImpl;

import java.util.Hashtable;

public class RecoverAction extends ActionImpl {

    public RecoverAction(final String e_hash, final String e_user, final String e_password, final String e_network) {
        // Passing null for e_encoding and e_time means neither entry is added.
        this(e_hash, e_user, e_password, null, e_network, null);
    }
    public RecoverAction(final String e_hash, final String e_user, final String e_password, final String e_network, final String e_time) {
        this(e_hash, e_user, e_password, null, e_network, e_time);
    }

    public RecoverAction(final String e_hash, final String e_user, final String e_password, final String e_encoding, final String e_network, final String e_time) {
        super("recover", new Hashtable(5));
        if (e_hash == null) {
            throw new IllegalArgumentException("e_hash cannot be null");
        }
        if (e_user == null) {
            throw new IllegalArgumentException("e_user cannot be null");
        }
        if (e_password == null) {
            throw new IllegalArgumentException("e_password cannot be null");
        }
        if (e_network == null) {
            throw new IllegalArgumentException("e_network cannot be null");
        }
        setParameter("e_hash", e_hash);
        setParameter("e_user", e_user);
        setParameter("e_password", e_password);
        setParameter("e_network", e_network);
        if (e_encoding != null) {
            setParameter("e_encoding", e_encoding);
        }
        // "-1" counts as no time: e_time "-1" adds no entry, while "1200" is stored as given.
        if (e_time != null && !"-1".equals(e_time)) {
            setParameter("e_time", e_time);
        }
    }
}
