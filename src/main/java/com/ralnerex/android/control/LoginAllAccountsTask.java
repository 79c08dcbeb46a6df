package com.ralnerex.android.control;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.Map;

/**
 * Same flow as LoginAccountTask, but the request comes from createLoginAllRequest and carries
 * e_login_all set to "1".
 */
final class LoginAllAccountsTask implements Runnable {
    
    final AccountControl control;
    final IMAccount account;
    final OnlineStatus status;
    
    LoginAllAccountsTask( final AccountControl control, final IMAccount account, final OnlineStatus status ) {
        this.control = control;
        this.account = account;
        this.status = status;
    }
    
    @Override
    public final void run() {
        // send the request to the network
        final Transport connectionMgr = control.service.getConnectionManager();
        
        final Attributes req = connectionMgr.getRequestFactory().createLoginAllRequest(
                account, status, control.service.getSdkSettings());
        // Set after the factory returns and before send, so it overrides any e_login_all value the
        // factory put there.
        req.setAttribute(  "e_login_all", "1" );
        
        // wait for the response and analyze its content
        try {
            final PendingResponse pendingResp = connectionMgr.send( req );
            final Response resp = pendingResp.await();
            if ( resp == null ) {
                // Null response is a timeout: the request is cancelled and FAILED is built with
                // the extra true argument.
                pendingResp.cancel( false ); // request timeout(s)
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_LOGIN_FAILED, true ), true );
            } else {
                Map<String, String> properties = resp.getProperties();
                if ( "OK".equalsIgnoreCase( properties.get( "e_result" )) ) {
                    // e_hash available? 
                    String hash = properties.get( "e_hash" );
                    // e_hash is stored through setHash only when there is no current account
                    // info or its hash differs; a missing e_hash changes nothing.
                    if ( hash != null ) {
                        // is this a new hash?
                        if ( control.getCurrentAccountInfo() == null || !hash.equals( control.getCurrentAccountInfo().getHash() ) ) {
                            // it is a new hash, store it on the account
                            account.setHash( hash );
                        }
                    }
                    // notify the listeners that the account could be signed in
                    control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_LOGIN_OK  ), true );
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
