/*
 * Sends an add-contact request for the account, screen name and message, waits on this thread for
 * the reply, and reports the outcome as a contact event. ContactControl.addContactByAccount runs
 * it on the network executor.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingRequest;
import com.ralnerex.sdk.RequestSender;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactEvent.Type;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.Map;

final class AddContactTask implements Runnable {
  final ContactControl control;
  final IMAccount account;
  final String screenName;
  final String message;

  AddContactTask(ContactControl control, IMAccount account,
                  String screenName, String message) {
    this.control = control;
    this.account = account;
    this.screenName = screenName;
    this.message = message;
  }

  @Override
  public final void run() {
    RequestSender sender = control.sdk.getConnectionManager();
    PendingRequest result;
    Response response;

    try {
      result = sender.send(sender.getRequestFactory().addContactRequest(account, screenName, message));
      response = result.getResponse();
      // With no reply, the pending request is marked failed and CONTACT_ADDED_FAIL is dispatched
      // synchronously on this thread.
      if (response == null) {
        result.setSuccess(false);
        control.dispatchEvent(new ContactEvent(Type.CONTACT_ADDED_FAIL, true), true);
      } else {
        Map<String, Object> map = response.getParameters();
        // Success means e_result equals OK, ignoring case, so "ok" also counts. Any other value,
        // or no value, sends CONTACT_ADDED_FAIL carrying e_error, which may be null. A non-String
        // e_result throws ClassCastException and ends in the catch.
        if ("OK".equalsIgnoreCase((String) map.get("e_result"))) {
            control.dispatchEvent(new ContactEvent(Type.CONTACT_ADDED_OK), true);
        } else {
            String errorMsg = (String) map.get("e_error");
            control.dispatchEvent(new ContactEvent(Type.CONTACT_ADDED_FAIL, errorMsg), true);
        }
      }
    } catch (Exception e) {
      // An exception is reported through fireContactEvent, which queues the event on the push
      // executor instead of dispatching it on this thread.
      control.fireContactEvent(new ContactEvent(Type.CONTACT_ADDED_FAIL));
    }
  }
}
