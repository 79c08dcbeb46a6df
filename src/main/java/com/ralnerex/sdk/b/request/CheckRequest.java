package com.ralnerex.sdk.b.request;

import com.ralnerex.sdk.model.ActionImpl;

import java.util.Hashtable;

/**
 * This class represents a check attempt request.
 */
public final class CheckRequest extends ActionImpl {
    
    /**
     * Creates a new CheckRequest instance with the specified parameters.
     *
     * @param e_version    The version of the sender
     * @param e_device    The device of the sender
     * @param e_build    The build of the sender
     * @param e_operator    The Operator of the sender
     */
    public CheckRequest(String  e_version, String    e_device, 
                        String  e_build,   String    e_operator) {
        
        // Four slots for the four required attributes. All four are checked for null before any
        // attribute is set.
        super("check", new Hashtable(4));
        if (e_version   == null) throw new IllegalArgumentException("e_version cannot be null");
        if (e_device    == null) throw new IllegalArgumentException("e_device cannot be null");
        if (e_build     == null) throw new IllegalArgumentException("e_build cannot be null");
        if (e_operator  == null) throw new IllegalArgumentException("e_operator cannot be null");
        setAttribute("e_version",  e_version);
        setAttribute("e_device", e_device);
        setAttribute("e_build", e_build);
        setAttribute("e_operator", e_operator);
    }
    
    /**
     * Creates a new CheckRequest instance with the specified parameters.
     *
     * @param e_version    The version of the sender
     * @param e_device    The device of the sender
     * @param e_build    The build of the sender
     * @param e_operator    The Operator of the sender
     * @param e_user      The user being checked for, may be null
     * @param e_network    The network of the user being checked for, may be null
     */
    public CheckRequest(String    e_version, String   e_device,
                        String    e_build,   String   e_operator,
                        String    e_user,    String   e_network) {

        // The four required attributes are set by the other constructor. The optional user and
        // network are left out when null rather than stored as null.
        this(e_version, e_device, e_build, e_operator);
        if (e_user      != null) setAttribute("e_user", e_user);
        if (e_network   != null) setAttribute("e_network", e_network);
    }
}
