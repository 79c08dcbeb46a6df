/*
 * Fetches a key from the service with consumeKey, then passes it with the stored account to the
 * account control's queueSignIn, so the key is read when the task runs.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.domain.account.EAccount;

final class AccountSaveTask implements Runnable {

    final AccountControl accountControl;
    final EAccount account;

    AccountSaveTask(AccountControl accountControl, EAccount account) {
        this.accountControl = accountControl;
        this.account = account;
    }

    public final void run() {
        String rsaKey = accountControl.service.consumeKey();
        this.accountControl.queueSignIn(this.account, rsaKey);
    }
}
