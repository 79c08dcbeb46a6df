/*
 * Builds a request with the connection manager's request factory update() call, sends it, and
 * blocks until the reply arrives. The reply is not examined, and any exception while waiting is
 * only printed, so callers see neither result nor failure.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Transport;

final class AccountDisconnectTask implements Runnable {

    final AccountControl accountControl;

    AccountDisconnectTask(AccountControl accountControl) {
        this.accountControl = accountControl;
    }

    public final void run() {
        Transport connectionManager = this.accountControl.service.getConnectionManager();
        Attributes request = connectionManager.getRequestFactory().update();
        PendingResponse pendingResponse = connectionManager.send(request);
        try {
            pendingResponse.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
