/*
 * An immutable, serializable event that records a move from one connection state to another. It
 * also carries a flag, exposed through isExpected. Value equality and hashing cover all three
 * fields, so these events can be compared or used as map keys.
 */
package com.ralnerex.sdk.events;

import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.Event;

import java.io.Serializable;

public class ConnectionEvent implements Event, Serializable {

    private final ConnectionState previous;
    private final ConnectionState current;
    /**
     * Set only by the three-argument constructor; it is read through isExpected.
     */
    private final boolean loadBalancing;

    /**
     * The two-argument form always leaves loadBalancing false.
     */
    public ConnectionEvent(final ConnectionState previous,
                                        final ConnectionState current) {
        this(previous, current, false);
    }

    public ConnectionEvent(final ConnectionState previous,
                                        final ConnectionState current,
                                        final boolean loadBalancing) {

        this.previous = previous;
        this.current = current;
        this.loadBalancing = loadBalancing;
    }

    public ConnectionState getPrevious() {
        return previous;
    }

    public ConnectionState getState() {
        return current;
    }

    public boolean isExpected() {
        return loadBalancing;
    }

    /**
     * Equality uses previous, current and loadBalancing, the same fields hashCode uses, so equal
     * events hash alike. Both statuses must be non-null here.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConnectionEvent)) {
            return false;
        }

        final ConnectionEvent that = (ConnectionEvent) o;

        // The cheap boolean comparison comes first; the state comparisons require non-null states.
        if (loadBalancing != that.loadBalancing) {
            return false;
        }
        if (!current.equals(that.current)) {
            return false;
        }
        return previous.equals(that.previous);
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31, with loadBalancing counting as 1 or
        // 0.
        int result = previous.hashCode();
        result = 31 * result + current.hashCode();
        result = 31 * result + (loadBalancing ? 1 : 0);
        // For example, with a previous hash of 1, a current hash of 2 and the flag true, the
        // result is (1 × 31 + 2) × 31 + 1 = 1024.
        return result;
    }

    @Override
    public String toString() {
        return "ConnectionEvent{" +
            "previous=" + previous +
            ", current=" + current +
            ", loadBalancing=" + loadBalancing +
            '}';
    }
}
