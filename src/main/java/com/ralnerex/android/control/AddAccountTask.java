package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.util.RsaEncryptor;

import java.util.Map;

/**
 * Runnable that adds an IM account on the server, inserting it locally first and undoing that on a
 * server error or exception.
 */
final class AddAccountTask implements Runnable {
    
    final AccountControl control;
    final String rsaKey;
    final IMAccount account;
    
    AddAccountTask( final AccountControl control, final String rsaKey, final IMAccount account ) {
        this.control = control;
        this.rsaKey = rsaKey;
    this.account = account;
    }
    
    @Override
    public final void run() {
        // encrypt password
        String pass;
        String encoding = "rsa";
        // A null result means RSA is not available. pass and encoding are switched together and
        // both go into the request.
        pass = RsaEncryptor.encrypt(rsaKey, account.getPassword());
        if (pass == null) { // rsa not available, send without encryption
            pass = account.getPassword();
            encoding = "plaintext";
        }
        final Transport connectionMgr = control.service.getConnectionManager();
        // check if the account has been added already, to be able to remove
        // it if an error occurs
        boolean newaccount = !control.imAccounts.contains( account );
        // insert the account into the imAccounts vector
        if ( newaccount ) {
            // Inserted before the request so the account is listed while it is pending; newaccount
            // records whether this task inserted it.
            control.imAccounts.add( account );
        }
        try {
            final PendingResponse pendingResp = connectionMgr.send(
                    connectionMgr.getRequestFactory().createAddAccountRequest(
                            control.account, account, pass, encoding, control.service.getSdkSettings()));
            final Response resp = pendingResp.await();
            if ( resp == null ) {
                // On timeout the account stays in imAccounts, unlike the error and exception
                // paths.
                pendingResp.cancel( false ); // request timeout(s)
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_ADD_FAILED, true ), true );
            } else {
                Map properties = resp.getProperties();
                if ( "OK".equalsIgnoreCase( (String)properties.get( "e_result" )) ) {
                    // notify the listeners
                    control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_ADD_OK ), true );
                } else {
                    // if the account was correctly added, we need to remove
                    // it from the vector
                    if ( newaccount ) {
                        // Removed only if this task inserted it, so an entry that existed before
                        // is kept.
                        control.imAccounts.remove( account );
                    }
                    // notify the listeners that the account couldn't be added
                    AccountEvent evt = new AccountEvent( AccountEvent.Type.IM_ACCOUNT_ADD_FAILED,
                            properties.get( "e_error" ) );
                    // The server's e_error, which may be null, travels with the FAILED event.
                    control.dispatchAccountEvent( evt, true );
                }
            }
        } catch (Exception ex) {
            // if the account was correctly added, we need to remove it from
            // the vector
            if ( newaccount ) {
                // Same rollback for exceptions from building the request, send or await.
                control.imAccounts.remove( account );
            }
            // notify the listeners that the account couldn't be added
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.IM_ACCOUNT_ADD_FAILED ), true );
        }
    }
}
