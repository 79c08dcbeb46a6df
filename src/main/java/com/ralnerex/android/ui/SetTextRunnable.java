/*
 * Task that, when run, puts the stored text into the account list activity's account name view,
 * replacing what it showed.
 */
package com.ralnerex.android.ui;

final class SetTextRunnable implements Runnable {
    final AccountListActivity activity;
    final String text;

    SetTextRunnable(AccountListActivity accountListActivity, String str) {
        this.activity = accountListActivity;
        this.text = str;
    }

    @Override
    public final void run() {
        activity.accountNameView.setText(text);
    }
}
