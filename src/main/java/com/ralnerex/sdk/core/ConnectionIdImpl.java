package com.ralnerex.sdk.core;

import com.ralnerex.sdk.ConnectionId;

import java.io.Serializable;

/**
 * Default implementation of <code>ConnectionId</code>.
 *
 * @see com.ralnerex.sdk.ConnectionId
 */
public class ConnectionIdImpl implements ConnectionId, Serializable {

    private final int port;

    private final String address;

    private final ConnectionType type;

    /**
     * Creates a connection identifier.
     *
     * @param port    the port number.
     * @param address the IP address.
     * @param type    the connection type.
     */
    public ConnectionIdImpl(final String port, final String address, final ConnectionType type) {
        int tmpPort;
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a null port takes
            // the fallback too: 80 for HTTP, 110 for any other type.
            tmpPort = Integer.parseInt(port);
        } catch (final NumberFormatException nfe) {
            // non-numeric port: fall back to the default port of the connection type
            if (type.equals(ConnectionType.HTTP)) {
                tmpPort = 80;
            } else {
                tmpPort = 110;
            }
        }
        this.port = tmpPort;
        this.address = address;
        this.type = type;
    }

    /**
     * Creates a connection identifier.
     *
     * @param port    the port number.
     * @param address the IP address.
     * @param type    the connection type.
     */
    public ConnectionIdImpl(final int port, final String address, final ConnectionType type) {
        // No range check; any int is stored as the port.
        this.port = port;
        this.address = address;
        this.type = type;
    }

    /**
     * Returns the port number of this connection.
     *
     * @return the port number.
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the IP address of this connection.
     *
     * @return the IP address.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Returns the connection type.
     *
     * @return the connection type.
     */
    public ConnectionType getType() {
        return type;
    }

    /**
     * Equality uses port, address and type, the same fields as hashCode, so equal ids hash alike;
     * a null address makes equals and hashCode throw.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectionIdImpl)) return false;

        final ConnectionIdImpl that = (ConnectionIdImpl) o;

        if (port != that.port) return false;
        if (!address.equals(that.address)) return false;
        if (type != that.type) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = port;
        // Example: port 80 gives 31 * 80 + address hash, then that result times 31 plus the type
        // hash.
        result = 31 * result + address.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }
}
