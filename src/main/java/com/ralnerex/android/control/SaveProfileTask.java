/*
 * Sends the e-account's profile URL to the server and turns the reply into EA_PROFILE_SAVED_OK or
 * EA_PROFILE_SAVED_FAILED on the control. The run blocks on await. A null reply is handled as a
 * timeout, a non-OK e_result as a server error, and any exception as a plain failure.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.EAccount;

final class SaveProfileTask implements Runnable {
    
    final AccountControl control;
    final EAccount account;
    final String profile;
    
    SaveProfileTask( final AccountControl control, final EAccount account, final String profileUrl ) {
        this.control = control;
        this.account = account;
        this.profile = profileUrl;
    }
    
    @Override
    public final void run() {
        // send request
        final Transport connectionMgr = control.service.getConnectionManager();

        // wait for response, and process it
        try {
            // Building the request, sending it and awaiting it all sit inside the try, so an
            // exception at any of these steps gives the same FAILED event as a bad reply.
            final PendingResponse pendingResp = connectionMgr.send(
                    connectionMgr.getRequestFactory().createSaveProfileRequest(account, profile ));
            // A reply counts as saved only when e_result equals OK ignoring case, so ok also
            // passes, and a missing e_result (null) falls to FAILED.
            Response resp = pendingResp.await();
            // On a null reply the pending request is cancelled with false, and the true flag on
            // the event sets this case apart from the other failures.
            if ( resp == null ) {
                pendingResp.cancel( false ); // request timeout(s)
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_PROFILE_SAVED_FAILED, true ), true );
            } else if ( "OK".equalsIgnoreCase( (String)resp.getProperties().get("e_result")) ) {
                // notify listeners
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_PROFILE_SAVED_OK ), true );
            } else {
                // set error - request returned an error
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_PROFILE_SAVED_FAILED ), true );
            }
        } catch (Exception ex) {
            // set error (request returned with Exception)
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_PROFILE_SAVED_FAILED ), true );
        }
        
    }
}
