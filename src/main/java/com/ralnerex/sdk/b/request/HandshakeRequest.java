package com.ralnerex.sdk.b.request;

import com.ralnerex.sdk.model.ActionImpl;

import java.util.Hashtable;

/**
 * This class represents a handshake attempt request.
 *
 */
public final class HandshakeRequest extends ActionImpl {

    /**
     * Creates a new HandShakeRequest instance with the specified parameters.
     *
     * @param e_protocol    The protocol of the sender
     * @param e_capabilities    The capabilities of the sender, may be null
     * @param e_nokey   <b>true</b> to send the e_nokey flag
     */
    public HandshakeRequest(String  e_protocol, String      e_capabilities, 
                            boolean e_nokey) {
        
                                // Three slots: the protocol, the fixed key type and at most one of
                                // the optional attributes counted loosely.
                                super("handshake", new Hashtable(3));
        if (e_protocol    == null)      throw new IllegalArgumentException("e_protocol cannot be null");

        setAttribute("e_protocol", e_protocol);
        // Every handshake announces the same key type. Callers cannot choose it.
        setAttribute("e_keytype", "rsa1024");

        if (e_capabilities != null)     setAttribute("e_capabilities", e_capabilities);
        // The flag is present as "1" only when requested. When false it is absent, not sent as
        // "0".
        if (e_nokey)                    setAttribute("e_nokey",        "1");
    }
}
