package com.ralnerex.android.control;

import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatEvent.Type;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.contact.Contact;

final class ChatListUpdateTask implements Runnable {
  final ChatController control;
  final Contact contact;
  final ChatLine message;

  ChatListUpdateTask(ChatController control, Contact contact, ChatLine message) {
    this.control = control;
    this.contact = contact;
    this.message = message;
  }

  @Override
  public final void run() {
    // The old line is removed, then its text goes out again as a new line. The event below is
    // dispatched synchronously on the thread running this task.
    control.store.deleteChatline(message);
    control.dispatchChatEvent(new ChatEvent(Type.CHATLIST_UPDATED), true);
    control.sendMessage(contact, message.getText());
  }
}
