/*
 * Asks the server to remove one IM account and reports the outcome to the control as an
 * AccountEvent. The request goes through the service's transport and the run blocks on await. The
 * reply's e_result then picks OK or FAILED, and a timeout, an error result or an exception each
 * end in IM_ACCOUNT_REMOVE_FAILED.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.Map;

final class RemoveAccountTask implements Runnable {

    final AccountControl control;
    final IMAccount account;
    
    RemoveAccountTask( final AccountControl control, final IMAccount account ) {
        this.control = control;
        this.account = account;
    }
    
    @Override
    public final void run() {
        final Transport connectionMgr = control.service.getConnectionManager();
        
        // Priority 4 is set before sending and is not restored on any failure path, so the account
        // keeps it even when removal fails.
        account.setPriority( 4 );
        try {
            final PendingResponse pendingResp = connectionMgr.send(
                    connectionMgr.getRequestFactory().createRemoveAccountRequest(account ));
            final Response resp = pendingResp.await();
            // A null from await is treated as a timeout: the pending request is cancelled, and the
            // FAILED event carries true as its second argument, which the other failure paths
            // leave out.
            if ( resp == null ) {
                pendingResp.cancel( false ); // request timeout(s)
                // notify listeners
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_REMOVE_FAILED, true ), true );
            } else {
                Map<String, String> properties = resp.getProperties();
                if ( "OK".equalsIgnoreCase( properties.get( "e_result" )) ) {
                    // notify listeners
                    control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_REMOVE_OK, account ), true );
                } else {
                    // notify listeners about set error
                    control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_REMOVE_FAILED ), true );
                }
            }
        } catch (Exception ex) {
            // notify listeners about set error (request returned with Exception)
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_REMOVE_FAILED ), true );
        }
    }
}
