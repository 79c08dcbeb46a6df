package com.ralnerex.android.control;

import com.ralnerex.sdk.domain.contact.Contact;

/**
 * Runnable that only turns polling off for one contact.
 */
final class ContactRefreshTask implements Runnable {
  final ChatController control;
  final Contact contact;

  ContactRefreshTask(ChatController control, Contact contact) {
    this.control = control;
    this.contact = contact;
  }

  @Override
  public final void run() {
    control.setPollingEnabled(contact, false);
  }
}
