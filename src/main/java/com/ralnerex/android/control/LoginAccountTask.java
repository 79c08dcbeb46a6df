package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.Map;

/**
 * Runnable that logs one IM account in with the given status and reports IM_ACCOUNT_LOGIN_OK or
 * IM_ACCOUNT_LOGIN_FAILED.
 */
final class LoginAccountTask implements Runnable {
    
    final AccountControl control;
    final IMAccount account;
    final OnlineStatus status;
    
    LoginAccountTask( final AccountControl control, final IMAccount account, final OnlineStatus status ) {
        this.control = control;
        this.account = account;
        this.status = status;
    }
    
    @Override
    public final void run() {
        // send the request to the network
        final Transport connectionMgr = control.service.getConnectionManager();
        
        // wait for the response and analyze its content
        try {
            final PendingResponse pendingResp = connectionMgr.send(
                    connectionMgr.getRequestFactory().createLoginRequest(account, status, control.service.getSdkSettings()));
            final Response resp = pendingResp.await();
            if ( resp == null ) {
                // Null response is a timeout: the request is cancelled and FAILED is built with
                // the extra true argument.
                pendingResp.cancel( false ); // request timeout(s)
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_LOGIN_FAILED, true ), true );
            } else {
                Map<String, String> properties = resp.getProperties();
                // A missing e_result is null and counts as failure.
                if ( "OK".equalsIgnoreCase( properties.get( "e_result" )) ) {
                    // e_hash available? 
                    String hash = properties.get( "e_hash" );
                    // e_hash goes to the account through setHash only when there is no current
                    // account info or its hash differs. An absent e_hash leaves the account
                    // untouched.
                    if ( hash != null ) {
                        // is this a new hash?
                        if ( control.getCurrentAccountInfo() == null || !hash.equals( control.getCurrentAccountInfo().getHash() ) ) {
                            // it is a new hash, store it on the account
                            account.setHash( hash );
                        }
                    }
                    // notify the listeners that the account could be signed in
                    control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_LOGIN_OK ), true );
                } else {
                    // notify the listeners that the account failed in some way
                    control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_LOGIN_FAILED ), true );
                }
            }
        } catch (Exception ex) {
            // Exceptions from send, await or response handling end here with a plain FAILED event.
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_LOGIN_FAILED ), true );
        }
        
    }
}
