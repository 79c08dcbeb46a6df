/*
 * Identifies a connection by id, version and a type of SOCKET or HTTP.
 */
package com.ralnerex.sdk;

public interface ConnectionId {

    String getId();

    ConnectionType getType();

    String getVersion();

    enum ConnectionType {

        SOCKET, HTTP;

    }

}
