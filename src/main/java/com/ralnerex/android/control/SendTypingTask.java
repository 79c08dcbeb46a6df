package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingRequest;
import com.ralnerex.sdk.RequestSender;
import com.ralnerex.sdk.domain.contact.Contact;

final class SendTypingTask implements Runnable {
  final ChatController control;
  final Contact contact;
  final boolean typing;

  SendTypingTask(ChatController control, Contact contact, boolean typing) {
    this.control = control;
    this.contact = contact;
    this.typing = typing;
  }

  /**
   * Blocks until the typing request is answered. Any failure is swallowed, and no event
   * reports either outcome.
   */
  @Override
  public final void run() {
    RequestSender sender = control.app.getConnectionManager();
    PendingRequest result = sender.send(sender.getRequestFactory().typingRequest(contact, typing));
    try {
      result.getResponse();
    } catch (Exception e) {
      // the response is not needed
    }
  }
}
