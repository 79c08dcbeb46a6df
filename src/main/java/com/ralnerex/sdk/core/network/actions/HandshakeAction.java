/*
 * Builds the "handshake" action; only e_protocol is required, and e_keytype is always the fixed
 * "rsa1024".
 */
package com.ralnerex.sdk.core.network.actions;

import com.ralnerex.sdk.core.ActionImpl;

import java.util.Hashtable;

public class HandshakeAction extends ActionImpl {
    public HandshakeAction(final String e_protocol, final String e_capabilities, final boolean nokey) {
        super("handshake", new Hashtable(3));
        if (e_protocol == null) {
            throw new IllegalArgumentException("e_protocol cannot be null");
        }
        setParameter("e_protocol", e_protocol);
        setParameter("e_keytype", "rsa1024");
        if (e_capabilities != null) {
            setParameter("e_capabilities", e_capabilities);
        }
        // A true flag is sent as the string "1"; false adds no e_nokey entry.
        if (nokey) {
            setParameter("e_nokey", "1");
        }
    }
}
