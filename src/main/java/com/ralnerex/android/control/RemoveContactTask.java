/*
 * Sends a remove request for one contact, waits for the reply and removes the contact locally only
 * on OK. ContactControl.removeContact runs it on the network executor.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingRequest;
import com.ralnerex.sdk.RequestSender;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactEvent.Type;
import com.ralnerex.sdk.domain.contact.Contact;

final class RemoveContactTask implements Runnable {
  final ContactControl control;
  final Contact contact;

  RemoveContactTask(ContactControl control, Contact contact) {
    this.control = control;
    this.contact = contact;
  }

  @Override
  public final void run() {
    RequestSender sender = control.sdk.getConnectionManager();
    Response response;
    try {
      PendingRequest result = sender.send(sender.getRequestFactory().removeRequest(contact));
      response = result.getResponse();
      // With no reply, the pending request is marked failed and CONTACT_REMOVED_FAIL is reported
      // synchronously.
      if (response == null) {
        result.setSuccess(false);
        control.dispatchEvent(new ContactEvent(Type.CONTACT_REMOVED_FAIL, true), true);
      } else {
        // An e_result of OK, ignoring case, removes the contact from the groups and the set and
        // queues CONTACT_REMOVED with it. Any other result sends no event.
        if ("OK".equalsIgnoreCase((String) response.getParameters().get("e_result"))) {
          control.removeFromGroup(contact);
        }
      }
    } catch (Exception e) {
      // Failures while sending or waiting are reported synchronously on this thread.
      control.dispatchEvent(new ContactEvent(Type.CONTACT_REMOVED_FAIL), true);
    }
  }
}
