package com.ralnerex.android.control;

import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;

/**
 * Runnable that finds or creates the IM account for an OAuth sign-in and dispatches OAUTH_OK with
 * it, or OAUTH_FAILED when an input is missing.
 */
final class OAuthTask implements Runnable {
    
    final AccountControl control;
    final IMAccount.IMType imType;
    final String userId;
    final String token;
    
    OAuthTask( final AccountControl control, final IMAccount.IMType type, final String id, final String oauthToken ) {
        this.control = control;
        this.imType = type;
        this.userId = id;
        this.token = oauthToken;
    }
    
    @Override
    public final void run() {
        final String protocolName = ( imType != null ? imType.name() : null );
        // Type, user id and token must all be non-null; otherwise only OAUTH_FAILED is sent and no
        // account is touched.
        if ( userId != null && protocolName != null && token != null ) {
            // notify listeners
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.OAUTH_IN_PROGRESS ), true );

            // check whether the account is already in the list of accounts
            IMAccount account = control.getAccountByType( IMAccount.IMType.getIMTypeByName( protocolName ), userId );
            if ( account == null ) {
                // create a new account
                try {
                    // On UnsupportedNetworkException OAUTH_FAILED is dispatched instead of
                    // OAUTH_OK.
                    account = control.imAccountFactory.createAccountByName( protocolName, userId );
                    // store oauth token for this account
                    account.setPassword( token );
                    // set priority before login
                    account.setOnline( AppControl.getInstance().isBatterySaving() );
                    if ( control.getCurrentAccountInfo() != null && control.getCurrentAccountInfo().getHash() != null ) {
                        control.connectAccount( account );
                    }
                } catch (UnsupportedNetworkException ex) {
                    // protocol not supported
                    control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.OAUTH_FAILED ), true );
                    return;
                }
            } else {
                // account already exists, just refresh pers. msg (oauth token)
                account.setPassword( token );
                // Only existing accounts go through updateAccount; new ones get the token and
                // priority but no update call.
                control.updateAccount( account, userId, true );
            }

            // notify listeners with found/created account
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.OAUTH_OK, account ), true );
        } else {
            // notify listeners about failed attempt
            control.dispatchAccountEvent( new AccountEvent( AccountEvent.Type.OAUTH_FAILED ), true );
        }
    }
}
