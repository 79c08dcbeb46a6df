/*
 * Sets the contact's last-read time just past now, or past the last activity time if that is
 * later, then fires an unread-count event.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatEvent.Type;
import com.ralnerex.sdk.domain.contact.Contact;

final class MarkUnreadTask implements Runnable {
  final ChatController control;
  final Contact contact;

  MarkUnreadTask(ChatController control, Contact contact) {
    this.control = control;
    this.contact = contact;
    return;
  }

  @Override
  public final void run() {
    // E.g. with now at 5000 and last activity at 5200, 5201 is stored.
    long l = Math.max(System.currentTimeMillis(), AppControl.getInstance2().getLastActivityTime());
    control.store.setLastReadMsg(contact, l + 1L);
    control.fireChatEvent(new ChatEvent(Type.CHAT_UNREAD_COUNT_UPDATED));
  }
}
