package com.ralnerex.sdk;

/**
 * User id, credentials, network and session hash for one client.
 */
public interface ClientInfo {

    String getUserId();

    String getPassword();

    String getNetworkName();

    String getHash();

}
