package com.ralnerex.android.control;

import com.ralnerex.sdk.domain.contact.Contact;

/**
 * Runnable that only stops the typing requests for one contact.
 */
final class StopTypingTask implements Runnable {
  final ChatController control;
  final Contact contact;

  StopTypingTask(ChatController control, Contact contact) {
    this.control = control;
    this.contact = contact;
  }

  @Override
  public final void run() {
    control.setTyping(contact, false);
  }
}
