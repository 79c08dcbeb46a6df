package com.ralnerex.sdk.android.control.events;

import com.ralnerex.sdk.events.ClientUpdateEvent;

/**
 * Implemented by classes that want changes to the version update configuration.
 */
public interface UpdateEventListener {

    /**
     * Receives when the version update configuration gets updated.
     *
     * @param event update event instance
     */
    void stateChanged(ClientUpdateEvent event);

}
