/*
 * Task that, when run, shows the account list activity's managed dialog with id 4, with no checks
 * first.
 */
package com.ralnerex.android.ui;

final class ShowAccountErrorDialogRunnable implements Runnable {
    final AccountListActivity activity;

    ShowAccountErrorDialogRunnable(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void run() {
        activity.showDialog(4);
    }
}
