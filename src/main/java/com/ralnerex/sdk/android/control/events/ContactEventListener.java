package com.ralnerex.sdk.android.control.events;

/**
 * Implemented by classes that want contact changes for each group.
 */
public interface ContactEventListener {

    /**
     * Receives each group contacts changes.
     *
     * @param event contact event instance
     */
    void stateChanged(ContactEvent event);

}
