package com.ralnerex.android.control;

import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatEvent.Type;
import com.ralnerex.sdk.domain.chat.ChatMessage;
import com.ralnerex.sdk.domain.contact.Contact;

final class ChatListUpdateTask implements Runnable {
  final ChatController control;
  final Contact contact;
  final ChatMessage message;

  ChatListUpdateTask(ChatController control, Contact contact, ChatMessage message) {
    this.control = control;
    this.contact = contact;
    this.message = message;
  }

  @Override
  public final void run() {
    // The returned cursor is not kept. The event below is dispatched synchronously on the thread
    // running this task.
    control.store.getChatsCursor2(message);
    control.dispatchChatEvent(new ChatEvent(Type.CHATLIST_UPDATED), true);
  }
}
