/*
 * Sends a block request for one contact, waits on the calling thread for the reply and reports
 * only failure. ContactControl.blockContact schedules it on the network executor.
 */
package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.sdk.PendingRequest;
import com.ralnerex.sdk.RequestSender;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactEvent.Type;
import com.ralnerex.sdk.domain.contact.Contact;

final class BlockContactTask implements Runnable {
  final ContactControl control;
  final Contact contact;

  BlockContactTask(ContactControl control, Contact contact) {
    this.control = control;
    this.contact = contact;
  }

  @Override
  public final void run() {
    try {
      RequestSender sender = control.sdk.getConnectionManager();
      PendingRequest result = sender.send(sender.getRequestFactory().blockRequest(contact));
      Response response = result.getResponse();
      // A missing reply, or one that is not a success, dispatches CONTACT_BLOCK_FAIL synchronously
      // with the contact; a success sends no event from here.
      if (response == null || !response.isSuccess()) {
        control.dispatchEvent(new ContactEvent(Type.CONTACT_BLOCK_FAIL, contact), true);
      }
    } catch (Exception e) {
      // Any exception from sending or waiting is logged and reported as the same failure event.
      Log.e("ContactControl", "error unblocking contact...", e);
      control.dispatchEvent(new ContactEvent(Type.CONTACT_BLOCK_FAIL, contact), true);
    }
  }
}
