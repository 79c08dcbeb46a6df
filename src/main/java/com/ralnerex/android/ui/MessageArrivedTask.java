/*
 * Runnable that delivers an arrived chat message to the chat screen. It looks up the group's child
 * registered as CHAT_ACTIVITY and, if one exists, shows a notification for the contact and the
 * event's message.
 */
package com.ralnerex.android.ui;

import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.domain.contact.Contact;

final class MessageArrivedTask implements Runnable {
    
    final ChatActivityGroup group;
    final Contact contact;
    final ChatEvent event;

    MessageArrivedTask(ChatActivityGroup group, Contact contact, ChatEvent chatEvent) {
        this.group = group;
        this.contact = contact;
        this.event = chatEvent;
    }

    public final void run() {
        ChatActivity currentActivity = (ChatActivity)group.getLocalActivityManager().getActivity("CHAT_ACTIVITY");
        if (currentActivity != null) {
            currentActivity.showMessageNotification(contact, event.getMessage());
        }
    }
}
