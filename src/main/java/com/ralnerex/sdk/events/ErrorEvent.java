package com.ralnerex.sdk.events;

import com.ralnerex.sdk.Event;

import java.io.Serializable;

/**
 * Immutable event that tells whether an update exists, whether it is mandatory, where to get it
 * and what message to show.
 */
public class ErrorEvent implements Event, Serializable {

    private final boolean updateAvailable;
    private final boolean mandatory;
    private final String updateUrl;
    private final String message;

    public ErrorEvent(boolean updateAvailable, boolean mandatory, String updateUrl, String message) {
        this.updateAvailable = updateAvailable;
        this.mandatory = mandatory;
        this.updateUrl = updateUrl;
        this.message = message;
    }

    public boolean isRecoverable() {
        return updateAvailable;
    }

    public boolean isFatal() {
        return mandatory;
    }

    public String getUrl() {
        return updateUrl;
    }

    /**
     * Returns the message field passed last to the constructor.
     */
    public String getMessage() {
        return message;
    }

    /**
     * The update URL, under the name the sign-in screens use for the pending result's link.
     */
    public String getExtra() {
        return updateUrl;
    }

    /**
     * Same as isFatal: a mandatory update ends the session.
     */
    public boolean isTerminal() {
        return mandatory;
    }
}
