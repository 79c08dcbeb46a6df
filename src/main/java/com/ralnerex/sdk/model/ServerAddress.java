package com.ralnerex.sdk.model;

import com.ralnerex.sdk.ConnectionId;

import java.io.Serializable;

public final class ServerAddress implements ConnectionId, Serializable {
    private final int port;
    private final String host;
    private final ConnectionType type;
    private final String version;

    public ServerAddress(final int port, final String host, final ConnectionType type, final String version) {
        this.port = port;
        this.host = host;
        this.type = type;
        this.version = version;
    }

    public ServerAddress(final String port, final String host, final ConnectionType type) {
        // The version defaults to the literal "unknown".
        this(port, host, type, "unknown");
    }

    public ServerAddress(final String port, final String host, final ConnectionType type, final String version) {
        // Integer.parseInt also throws NumberFormatException for a null port, so null falls back
        // like "abc": 80 for HTTP, 110 for any other type.
        int tempPort;
        try {
            tempPort = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            // unparsable port: fall back to the default port of the connection type
            tempPort = (type.equals(ConnectionType.HTTP)) ? 80 : 110;
        }
        this.port = tempPort;
        this.host = host;
        this.type = type;
        this.version = version;
    }

    // from interface ConnectionId
    public final String getId() {
        return host;
    }

    // from interface ConnectionId
    public final ConnectionType getType() {
        return type;
    }

    // from interface ConnectionId
    public final String getVersion() {
        return version;
    }

    /**
     * Equality uses port, host and type only, the same fields as hashCode, so two addresses
     * differing only in version are equal. A null host throws NullPointerException.
     */
    public final boolean equals(final Object o) {
        boolean retVal;
        if (this == o) {
            retVal = true;
        } else if (!(o instanceof ServerAddress)) {
            retVal = false;
        } else {
            ServerAddress other = (ServerAddress) o;
            if (port != other.port) {
                retVal = false;
            } else if (!host.equals(other.host)) {
                retVal = false;
            } else if (type != other.type) {
                retVal = false;
            } else {
                retVal = true;
            }
        }
        return retVal;
    }

    public final int hashCode() {
        // Example: port 80 gives (80 * 31 + host.hashCode()) * 31 + type.hashCode(), with int
        // overflow wrapping silently.
        int result = port;
        result = 31 * result + host.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }
}
