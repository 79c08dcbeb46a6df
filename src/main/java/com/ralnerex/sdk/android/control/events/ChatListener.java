package com.ralnerex.sdk.android.control.events;

/**
 * Listener for all kinds of chat events.
 *
 * @see ChatEvent
 */
public interface ChatListener {

    /**
     * Called when a chat event occurred.
     *
     * @param event event occurred.
     */
    void onChatEvent(ChatEvent event);
}
