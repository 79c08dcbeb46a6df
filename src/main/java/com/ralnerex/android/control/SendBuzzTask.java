/*
 * Finds or creates the chat session for the contact at the line's timestamp, sends a buzz request
 * and waits for its reply, then notifies observers of that chat's URI.
 */
package com.ralnerex.android.control;

import com.ralnerex.android.persist.ChatStore;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatEvent.Type;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

final class SendBuzzTask implements Runnable {
  final ChatController control;
  final Contact contact;
  final ChatLine message;

  SendBuzzTask(ChatController control, Contact contact, ChatLine message) {
    this.control = control;
    this.contact = contact;
    this.message = message;
  }

  @Override
  public final void run() {
    ChatSession chatSession = null;
    try {
      // The session is resolved before sending so that the finally block has a chat to notify; if
      // this call throws, chatSession stays null.
      chatSession = control.store.findOrCreateChatAt(contact, message, Long.valueOf(message.getDate().getTime()));
      Transport commandTransport = control.app.getConnectionManager();
      commandTransport.send(commandTransport.getRequestFactory().buzzRequest(contact)).getResponse();
    } catch (Exception e) {
      // A failure to store, send or wait reports SEND_BUZZ_FAIL synchronously. The reply's content
      // is not checked.
      control.dispatchChatEvent(new ChatEvent(Type.SEND_BUZZ_FAIL), true);
    } finally {
      // Runs on both success and failure.
      control.app.getContext().getContentResolver().notifyChange(ChatStore.chatUri(chatSession), null);
    }
  }
}
