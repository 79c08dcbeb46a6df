package com.ralnerex.android.ui;

/**
 * When run, shows the activity's managed dialog with id 4.
 */
final class ShowDialogRunnable3 implements Runnable {
    final AccountListActivity activity;

    ShowDialogRunnable3(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void run() {
        activity.showDialog(4);
    }
}
