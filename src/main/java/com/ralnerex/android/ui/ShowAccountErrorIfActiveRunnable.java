package com.ralnerex.android.ui;

import com.ralnerex.android.control.AppControl;

/**
 * If getInstance throws IllegalStateException, the dialog is skipped instead of crashing; it is
 * also skipped when the app is inactive.
 */
final class ShowAccountErrorIfActiveRunnable implements Runnable {
    final AccountListActivity activity;

    ShowAccountErrorIfActiveRunnable(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void run() {
        AppControl appControl = null;
        try {
            appControl = AppControl.getInstance();
        } catch (IllegalStateException e) {
        }
        if (appControl != null && appControl.isAppActive()) {
            activity.showDialog(4);
        }
    }
}
