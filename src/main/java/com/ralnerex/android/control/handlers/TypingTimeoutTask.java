/*
 * Runs once on ChatMessageHandler's typing executor when the timeout expires. It clears the
 * contact's typing flag and fires TYPING_RECEIVED through the chat controller. It then nulls the
 * handler's typingTask and shuts down and nulls its typingExecutor, so a later typing notice
 * starts with a new executor.
 */
package com.ralnerex.android.control.handlers;

import com.ralnerex.sdk.android.control.ChatController;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.domain.contact.Contact;

/**
 * Clears the typing state of a contact after a timeout.
 *
 */
final class TypingTimeoutTask implements Runnable {
    final ChatMessageHandler outer;
    final Contact contact;
    final ChatController listener;

    TypingTimeoutTask(ChatMessageHandler outer, Contact contact, ChatController listener) {
        this.outer = outer;
        this.contact = contact;
        this.listener = listener;
    }

    @Override
    public void run() {
        contact.setTyping(false);
        listener.fireChatEvent(new ChatEvent(ChatEvent.Type.TYPING_RECEIVED));
        outer.typingTask = null;
        if (outer.typingExecutor != null) {
            outer.typingExecutor.shutdown();
            outer.typingExecutor = null;
        }
    }
}
