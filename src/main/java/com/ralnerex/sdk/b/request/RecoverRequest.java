package com.ralnerex.sdk.b.request;

import com.ralnerex.sdk.model.ActionImpl;

import java.util.Hashtable;

/**
 * This class represents a recover attempt request.
 *
 */
public final class RecoverRequest extends ActionImpl {
    
    /**
     * Creates a new RecoverRequest instance with the specified parameters.
     * The encoding is optional; the time is left out when null or "-1".
     */
    public RecoverRequest(String e_hash,      String e_user,     String e_password, 
                          String e_encoding,  String e_network,  String e_time) {
        
        // Five slots cover the four required attributes plus the optional ones. Null checks all
        // run before anything is set.
        super("recover", new Hashtable(5));
        if (e_hash     == null) throw new IllegalArgumentException("e_hash cannot be null");
        if (e_user     == null) throw new IllegalArgumentException("e_user cannot be null");
        if (e_password == null) throw new IllegalArgumentException("e_password cannot be null");
        if (e_network  == null) throw new IllegalArgumentException("e_network cannot be null");
        setAttribute("e_hash",     e_hash);
        setAttribute("e_user",     e_user);
        setAttribute("e_password", e_password);
        setAttribute("e_network",  e_network);

        if (e_encoding != null) setAttribute("e_encoding", e_encoding);
        // "-1" means no time was requested, the same as null. For example, e_time "-1" leaves
        // e_time out entirely.
        if (e_time     != null && !"-1".equals(e_time)) setAttribute("e_time", e_time);
    }
    
    /**
     * Creates a new RecoverRequest instance with the specified parameters.
     *
     * @param e_hash      The hash created during check request
     * @param e_user      The user being recovered
     * @param e_password  The password of the e_user being recovered
     * @param e_network   The network of the e_user being recovered
     */        
    public RecoverRequest(String e_hash, String e_user, String e_password, String e_network) {
        // Leaves out both encoding and time.
        this(e_hash, e_user, e_password, null, e_network, null);
    }

    /**
     * Creates a new RecoverRequest instance with the specified parameters.
     *
     * @param e_hash      The hash created during check request
     * @param e_user      The user being recovered
     * @param e_password  The password of the e_user being recovered
     * @param e_network   The network of the e_user being recovered
     * @param e_time      The requested time for the recover
     */        
    public RecoverRequest(String e_hash, String e_user, String e_password, String e_network, 
                          String e_time) {
        // Encoding is left out. The time still follows the null and "-1" rule of the main
        // constructor.
        this(e_hash, e_user, e_password, null, e_network, e_time);
    }
}
