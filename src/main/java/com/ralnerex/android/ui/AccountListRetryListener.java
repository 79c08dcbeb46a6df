package com.ralnerex.android.ui;

import android.content.DialogInterface;

/**
 * Ignores which button was pressed and always clears the error messages.
 */
final class AccountListRetryListener implements DialogInterface.OnClickListener {
    final AccountListActivity activity;

    AccountListRetryListener(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.errorMessages = null;
    }
}
