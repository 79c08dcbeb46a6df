/*
 * Task that shows the account list activity's managed dialog with id 5, but only while AppControl
 * reports the app as active; otherwise it does nothing.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.control.AppControl;

final class ShowRetryDialogIfActiveRunnable implements Runnable {
    final AccountListActivity activity;

    ShowRetryDialogIfActiveRunnable(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void run() {
        if (AppControl.getInstance().isAppActive()) {
            activity.showDialog(5);
        }
    }
}
