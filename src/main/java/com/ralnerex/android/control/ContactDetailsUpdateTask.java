/*
 * Sends a details request for one contact without waiting for or reading the reply.
 * ContactControl.renameContact schedules it on the network executor.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.RequestSender;
import com.ralnerex.sdk.domain.contact.Contact;

final class ContactDetailsUpdateTask implements Runnable {
  final ContactControl control;
  final Contact contact;

  ContactDetailsUpdateTask(ContactControl control, Contact contact) {
    this.control = control;
    this.contact = contact;
  }

  @Override
  public final void run() {
    RequestSender sender = control.sdk.getConnectionManager();
    sender.send(sender.getRequestFactory().detailsRequest(contact));
  }
}
