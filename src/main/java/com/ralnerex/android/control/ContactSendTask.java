package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingRequest;
import com.ralnerex.sdk.RequestSender;
import com.ralnerex.sdk.domain.contact.Contact;

final class ContactSendTask implements Runnable {
  final ChatController control;
  final Contact contact;
  final boolean visible;

  ContactSendTask(ChatController control, Contact contact, boolean visible) {
    this.control = control;
    this.contact = contact;
    this.visible = visible;
  }

  /**
   * Blocks until the visibility request is answered. Any failure is swallowed, and no event
   * reports either outcome.
   */
  @Override
  public final void run() {
    RequestSender sender = control.app.getConnectionManager();
    PendingRequest result = sender.send(sender.getRequestFactory().visibilityRequest(contact, visible));
    try {
      result.getResponse();
    } catch (Exception e) {
      // the response is not needed
    }
  }
}
