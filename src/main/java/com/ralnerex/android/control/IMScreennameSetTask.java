/*
 * Sends a screen-name set request for the account control's account with the new name and turns
 * the reply into an AccountEvent. The event is OK when e_result equals OK ignoring case, and a
 * failure otherwise. The request is built before the try, so an exception there leaves run without
 * any event being dispatched.
 */
package com.ralnerex.android.control;

import java.util.Map;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Request;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEvent.Type;

final class IMScreennameSetTask implements Runnable {

    final AccountControl accountControl;
    final String screenName;

    IMScreennameSetTask(AccountControl accountControl, String newScreenName) {
        this.accountControl = accountControl;
        this.screenName = newScreenName;
    }


    public final void run() {

        Transport connectionManager = this.accountControl.service.getConnectionManager();
        Request request = connectionManager.getRequestFactory().createScreennameSet(this.accountControl.account, this.screenName);

        try {
            PendingResponse pendingResponse = connectionManager.send(request);
            Response response = pendingResponse.await();
            // With no reply, the pending response is cancelled first. Only this failure builds its
            // event with the extra true argument.
            if (response == null) {
                pendingResponse.cancel(false);
                accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_SCREENNAME_SET_FAILED, true), true);
            } else {
                Map<String, String> params = response.getProperties();
                String result = params.get("e_result");
                if ("OK".equalsIgnoreCase(result)) {
                    accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_SCREENNAME_SET_OK), true);
                } else {
                    accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_SCREENNAME_SET_FAILED), true);
                }
            }
        } catch (Exception e) {
            // Exceptions from sending or awaiting land here and are reported as a plain failure
            // event.
            accountControl.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_SCREENNAME_SET_FAILED), true);
        }
    }
}
