package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingRequest;
import com.ralnerex.sdk.RequestSender;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.domain.contact.Contact;

final class ContactAddRequestTask implements Runnable {
    final ContactControl control;
    final Contact contact;
    final boolean waitForResult;

    ContactAddRequestTask(ContactControl control, Contact contact, boolean waitForResult) {
        this.control = control;
        this.contact = contact;
        this.waitForResult = waitForResult;
    }

    @Override
    public final void run() {
        RequestSender sender = control.sdk.getConnectionManager();
        PendingRequest result = sender.send(sender.getRequestFactory().contactRequest(contact.getAccount(), contact.getName(), waitForResult));
        // Without waitForResult the request is not awaited. With it, this thread blocks for the
        // reply, and the contact is grouped only when e_result is OK, ignoring case, and the
        // server's contact push has not grouped it already (look-up and add under the list's lock,
        // as the push's own). Errors are just printed.
        if (waitForResult) {
            try {
                Response response = result.getResponse();
                synchronized (control) {
                    if ("OK".equalsIgnoreCase((String) response.getParameters().get("e_result"))
                            && control.getContactByAccount(contact.getName(), contact.getAccount()) == null) {
                       control.addToGroup(contact);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
