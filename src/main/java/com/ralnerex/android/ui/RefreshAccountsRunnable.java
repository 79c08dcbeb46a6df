/*
 * Task that makes the account list's add-account dialog rebuild its network list; that dialog must
 * already exist when this runs.
 */
package com.ralnerex.android.ui;

final class RefreshAccountsRunnable implements Runnable {
    final AccountListActivity activity;

    RefreshAccountsRunnable(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void run() {
        this.activity.addAccountDialog.refreshNetworkList();
    }
}
