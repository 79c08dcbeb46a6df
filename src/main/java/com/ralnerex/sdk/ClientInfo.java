package com.ralnerex.sdk;

/**
 * Server, credentials and resource name for one client.
 */
public interface ClientInfo {

    String getServer();

    String getUsername();

    String getPassword();

    String getResource();

}
