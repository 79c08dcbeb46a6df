package com.ralnerex.android.control;

import com.ralnerex.sdk.domain.account.im.IMAccount;

/**
 * Runnable that queues an IM account for sign-in together with whatever consumeKey returns
 * from the service.
 */
final class ConnectAccountTask implements Runnable {
    
    final AccountControl control;
    final IMAccount account;
    
    ConnectAccountTask( final AccountControl control, final IMAccount account ) {
        this.control = control;
        this.account = account;
    }
    
    @Override
    public final void run() {
        // queue the account for sign-in together with the consumed push message
        control.queueAddAccount( account, control.service.consumeKey() );
    }
}
