package com.ralnerex.sdk;

/**
 * Contains information about query that needs to be executed on a recover. Callback may be the same throughout all
 * session or recreated with new data.
 *
 */
public interface RecoverCallback {
    /**
     * Returns network hash to use.
     *
     * @return network hash to use
     */
    String getHash();

    /**
     * Returns network to use.
     *
     * @return Network to use
     */
    String getNetwork();

    /**
     * Returns network password to use.
     *
     * @return network password to use
     */
    String getPassword();

    /**
     * Returns network user name to use.
     *
     * @return network user name to use
     */
    String getUser();
}
