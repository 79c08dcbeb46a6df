package com.ralnerex.sdk.events;

import com.ralnerex.sdk.Event;

import java.io.Serializable;

/**
 * Immutable event that tells whether an update exists, whether it is mandatory, where to get it
 * and what message to show.
 */
public class ClientUpdateEvent implements Event, Serializable {

    private final boolean updateAvailable;
    private final boolean mandatory;
    private final String updateUrl;
    private final String message;

    public ClientUpdateEvent(boolean updateAvailable, boolean mandatory, String updateUrl, String message) {
        this.updateAvailable = updateAvailable;
        this.mandatory = mandatory;
        this.updateUrl = updateUrl;
        this.message = message;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * Returns the message field passed last to the constructor.
     */
    public String getUpdateMessage() {
        return message;
    }
}
