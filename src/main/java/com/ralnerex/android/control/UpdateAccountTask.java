package com.ralnerex.android.control;

import com.ralnerex.sdk.domain.account.im.IMAccount;

/**
 * Runnable that signs an IM account in with the given new user name and store flag, passing along
 * whatever consumeKey returns.
 */
final class UpdateAccountTask implements Runnable {
    
    final AccountControl control;
    final IMAccount account;
    final String password;
    final boolean store;
    
    UpdateAccountTask( final AccountControl control, final IMAccount account, final String password, final boolean store ) {
        this.control = control;
        this.account = account;
        this.password = password;
        this.store = store;
    }
    
    @Override
    public final void run() {
        // take the consumed server key (if any) into account
        control.queueAccountEdit( account, password, control.service.consumeKey(), store );
    }
}
