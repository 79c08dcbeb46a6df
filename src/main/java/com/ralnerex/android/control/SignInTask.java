package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.util.RsaEncryptor;

import java.util.Map;
import java.util.TreeMap;

/**
 * Runnable that signs the main account in, stores its hashes on success and always logs one
 * sign-in event with the collected props.
 */
final class SignInTask implements Runnable {
    
    final AccountControl control;
    final String rsaKey;
    final EAccount account;
    
    SignInTask( final AccountControl control, final String rsaKey, final EAccount account ) {
        this.control = control;
        this.rsaKey = rsaKey;
        this.account = account;
    }
    
    @Override
    public final void run() {
        // Collects the encoding, result and services fields that are logged after the try on every
        // path.
        TreeMap<String, String> props = new TreeMap<String, String>();

        // Runs before the request is built.
        control.prepareSignIn();

        // prepare the SIGNIN request
        final String clientVersion = control.service.getSdkSettings().translate( "ralnerex.client.version" );

        final Transport connectionMgr = control.service.getConnectionManager();
        // "rsa", "plaintext"
        String encoding = "rsa";
        // A null result means RSA is not available. pass and encoding are switched together and
        // both go into the request, so keep them in step.
        String pass = RsaEncryptor.encrypt(rsaKey, account.getPassword() );
        if ( pass == null ) {
            // rsa not available, send without encryption
            pass = account.getPassword();
            encoding = "plaintext";
        }

        props.put( "encoding", encoding );

        // Built outside the try, so a failure while building the request escapes run without a
        // FAILED event or a logged result.
        final Attributes requ = connectionMgr.getRequestFactory().createSignInRequest(
                account.getUserId(), pass,
                clientVersion, encoding, null, control.imAccountFactory.getActiveTypesString(), null, control.service.getSdkSettings() );

        // send request and wait for response
        try {
            final PendingResponse pendingResp = control.service.getConnectionManager().send(requ);
            final Response resp = pendingResp.await();
            if ( resp == null ) {
                // cancel request (signin request timeout(s))
                pendingResp.cancel( false );
                // notify listeners
                control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_ACCOUNT_SIGNIN_FAILED, true ), true );
                // log failed result
                props.put( "result", "FAILED: null" );
            } else {
                Map<String, String> responseproperties = resp.getProperties();
                // check response
                if ( "OK".equalsIgnoreCase( responseproperties.get( "e_result" ))) {
                    // login to the account is ok
                    // store hash and client hash of the account
                    String hash = responseproperties.get( "e_hash" );
                    String clientHash = responseproperties.get( "e_client_hash" );
                    
                    // Success dispatches no event here; handleSuccessfulMasterLogin is the only follow-up,
                    // and a missing e_hash or e_client_hash is passed on as null.
                    control.handleSuccessfulMasterLogin( account, hash, clientHash );

                    // log ok result
                    props.put( "result", "OK" );
                    // e_service is read back from the request built above, not from the response.
                    props.put( "services", (String)requ.getAttribute( "e_service" ) );
                } else {
                    // notify listeners about the failed state
                    String error = responseproperties.get( "e_error" );
                    // The server's e_error, which may be null, travels with the FAILED event.
                    control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_ACCOUNT_SIGNIN_FAILED, error ), true );
                    // log failed result
                    props.put( "result", "FAILED: e_error: " + error );
                }
            }
        } catch (Exception ex) {
            // notify listeners about the failed state
            Log.e( "AccountControl", "Error on login: " + ex.getMessage() );
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.EA_ACCOUNT_SIGNIN_FAILED ), true );

            // log failed result
            props.put( "result", "FAILED: exception: " + ex );
        }

        // log result
        FlurryLogger.getInstance();
        // Reached after the OK, failed and exception paths alike, so each attempt logs exactly one
        // event.
        FlurryLogger.logEvent( EventType.EA_SIGNIN, props );
    }
}
