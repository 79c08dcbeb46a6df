package com.ralnerex.sdk.android.control.events;

/**
 * Registered through ContactController.addContactListener.
 */
public interface ContactListener {

    /**
     * Handles contact events.
     *
     * @param contactEvent contact event to handle.
     */
    void onContactEvent(ContactEvent contactEvent);

}
