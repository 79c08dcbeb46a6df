package com.ralnerex.sdk.android.control.events;

/**
 * Implemented by classes that want chat message and status changes.
 */
public interface ChatEventListener {

    /**
     * Receives when a chat message/status changed.
     *
     * @param event chat event instance
     */
    void stateChanged(ChatEvent event);

}
