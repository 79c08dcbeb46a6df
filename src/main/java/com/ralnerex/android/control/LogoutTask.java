package com.ralnerex.android.control;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.Iterator;
import java.util.Map;

/**
 * Runnable that logs out either the main EAccount or a single IMAccount; any other Account type
 * does nothing.
 */
final class LogoutTask implements Runnable {
    
    final AccountControl control;
    final Account account;
    
    LogoutTask( final AccountControl control, final Account account ) {
        this.control = control;
        this.account = account;
    }
    
    @Override
    public final void run() {
        // Used only on the IM path: 20000 ms, that is 20 s.
        long time = 20000;

        if (account instanceof EAccount) {
            // send logout to the server
            boolean timedOut = false;
            // The finally always sends EA_LOGOUT_COMPLETED and calls onSignoutCompleted, even when
            // the priority loop or send throws; timedOut then stays false.
            try {
                // set all IM account priorities to 4, except those with priority 3 or 0
                Iterator<IMAccount> itr = control.imAccounts.iterator();
                // Every IM account whose priority is neither 3 nor 0 is set to 4, e.g. priorities
                // 1, 3, 0, 2 become 4, 3, 0, 4.
                while (itr.hasNext()) {
                    IMAccount imacc = itr.next();
                    if (imacc.getPriority() != 3
                            && imacc.getPriority() != 0) {
                        imacc.setPriority(4);
                    }
                }
                // send the request
                Transport connectionMgr = control.service.getConnectionManager();
                final PendingResponse pendingResp = connectionMgr.send(
                        connectionMgr.getRequestFactory().createLogoutRequest());
                try {
                    long timeoutMillis = 20000;
                    if (control.service.isPushEnabled()) {
                        // With push enabled the wait is 500 * 300 = 150000 ms (150 s) instead of
                        // 20000 ms (20 s).
                        timeoutMillis = 500 * 300;
                    }
                    // timedOut is true only when await returns null; a non-null response leaves
                    // it false.
                    timedOut = (pendingResp.await(timeoutMillis) == null);
                } catch (Exception ex) {
                    // An exception while waiting also sets timedOut to true.
                    timedOut = true;
                    ex.printStackTrace();
                }
            } finally {
                // notify the listeners
                control.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.EA_LOGOUT_COMPLETED), true);
                control.service.onSignoutCompleted(timedOut);
            }
        } else if (account instanceof IMAccount) {
            // send signoff action to the network
            AppControl.getInstance().notifyReconnecting();
            ((IMAccount) account).setPriority(4);
            // notifyReconnecting and priority 4 happen before the request, so both remain even if
            // the logout fails.
            final Transport connectionMgr = control.service.getConnectionManager();
            try {
                final Attributes req = connectionMgr.getRequestFactory().createIMLogoutRequest((IMAccount) account);
                // send the request to the network
                final PendingResponse pendingResp = control.service.getConnectionManager().send(req);
                // wait for the response and analyze its content
                Response resp = pendingResp.await(time);
                // Null response is a timeout: the request is cancelled and SIGNOUT_FAILED is built
                // with the extra true argument.
                if (resp == null) {
                    pendingResp.cancel(false); // request timeout(s)
                    // notify the listeners that the account couldn't be logged out
                    control.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_SIGNOUT_FAILED, true), true);
                } else {
                    Map<String, String> properties = resp.getProperties();
                    if ("OK".equalsIgnoreCase(properties.get("e_result"))) {
                        // notify the listeners that the account could be logged out
                        control.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_SIGNOUT_OK), true);
                    } else {
                        // notify the listeners that the account failed to be logged out
                        control.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_SIGNOUT_FAILED), true);
                    }
                }
            } catch (Exception ex) {
                // notify the listeners that the account failed to be logged out
                control.dispatchAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_SIGNOUT_FAILED), true);
            }
        }
    }
}
