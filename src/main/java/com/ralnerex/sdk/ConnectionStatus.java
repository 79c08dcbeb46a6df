/*
 * Models a client connection state as one int code that is compared by value. The five shared
 * constants use the codes 2, 4, 8, 16 and 32. Equality, hashing and the printed name all come from
 * that code alone.
 */
package com.ralnerex.sdk;

/**
 * Represents connection status.
 *
 */
public class ConnectionStatus {
    /**
     * Connected status.
     */
    public static final ConnectionStatus CONNECTED = new ConnectionStatus(8);

    /**
     * Connecting status.
     */
    public static final ConnectionStatus CONNECTING = new ConnectionStatus(4);

    /**
     * Client connected to limbo.
     */
    public static final ConnectionStatus LIMBO = new ConnectionStatus(16);

    /**
     * Client connected to server but lost connection to limbo.
     */
    public static final ConnectionStatus LOST = new ConnectionStatus(32);

    /**
     * Disconnected status.
     */
    public static final ConnectionStatus DISCONNECTED = new ConnectionStatus(2);

    /**
     * The status.
     */
    private final int status;

    /**
     * Constructs new connection status.
     *
     * @param status the status to set
     */
    public ConnectionStatus(final int status) {
        this.status = status;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof ConnectionStatus)) {
            result = false;
        } else {
            final ConnectionStatus that = (ConnectionStatus) o;
            // Comparing codes rather than references makes new ConnectionStatus(8) equal to
            // CONNECTED, since the public constructor can create fresh instances.
            result = (status == that.status);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // The code itself is the hash, which agrees with equals because both read only status.
        return status;
    }

    @Override
    public String toString() {
        String status;

        // Turns each constant's code back into its name, for example 16 gives "LIMBO".
        switch (this.status) {
            case 2:
                status = "DISCONNECTED";
                break;

            case 4:
                status = "CONNECTING";
                break;

            case 8:
                status = "CONNECTED";
                break;

            case 16:
                status = "LIMBO";
                break;

            case 32:
                status = "LOST";
                break;

            // Any other code passed to the public constructor, such as 3, gives null rather than a
            // name.
            default:
                status = null;
        }

        return status;
    }
}
