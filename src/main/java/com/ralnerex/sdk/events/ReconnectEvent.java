/*
 * Event reporting a connection state, fixed when it is built, together with a cancel flag that can
 * also be changed later.
 */
package com.ralnerex.sdk.events;

import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.Event;

import java.io.Serializable;

public class ReconnectEvent implements Event, Serializable {

    private final ConnectionState status;
    /**
     * Not final, so setUserCancelled can change it after construction; it defaults to false when
     * the one-argument constructor is used.
     */
    private boolean userCancelled;

    public ReconnectEvent(final ConnectionState status) {
        this.status = status;
    }

    public ReconnectEvent(final ConnectionState status, final boolean userCancelled) {
        // Delegates to the one-argument constructor so the state is stored in one place.
        this(status);
        this.userCancelled = userCancelled;
    }

    public ConnectionState getState() {
        return status;
    }

    public boolean isCanceled() {
        return userCancelled;
    }

    public void setUserCancelled(boolean userCancelled) {
        this.userCancelled = userCancelled;
    }

    @Override
    public String toString() {
        return "ReconnectEvent -- status: " + status + ", userCancelled: " + userCancelled;
    }
}
