package com.ralnerex.sdk.android.control.events;

/**
 * Implemented by classes that want changes of the client's state.
 */
public interface ControlEventListener {

    /**
     * Receives when the client state changes.
     *
     * @param event control event instance
     */
    void stateChanged(ControlEvent event);

}
