/*
 * Type-safe connection states compared by their int code: equals and hashCode use only the code,
 * so a separately constructed state with the same code equals the constant.
 */
package com.ralnerex.sdk;

public final class ConnectionState {

    /**
     * Each state's code is one distinct bit: 2, 4, 8, 16 and 32.
     */
    public static final ConnectionState DISCONNECTED = new ConnectionState(1 << 1);

    public static final ConnectionState CONNECTING = new ConnectionState(1 << 2);

    public static final ConnectionState CONNECTED = new ConnectionState(1 << 3);

    public static final ConnectionState LIMBO = new ConnectionState(1 << 4);

    public static final ConnectionState LOST = new ConnectionState(1 << 5);

    private final int code;


    public ConnectionState(int code) {
        this.code = code;
    }

    public final boolean equals(Object obj) {
        return this == obj
                || obj instanceof ConnectionState
                && code == ((ConnectionState) obj).code;
    }

    public final int hashCode() {
        return code;
    }

    public final String toString() {
        String name = null;
        // A code outside the five constants, possible through the public constructor, matches no
        // case and returns null.
        switch (code) {
            case 1 << 1:
                name = "DISCONNECTED";
                break;
            case 1 << 2:
                name = "CONNECTING";
                break;
            case 1 << 3:
                name = "CONNECTED";
                break;
            case 1 << 4:
                name = "LIMBO";
                break;
            case 1 << 5:
                name = "LOST";
                break;
        }
        return name;
    }

}
