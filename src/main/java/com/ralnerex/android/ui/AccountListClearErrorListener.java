/*
 * Dialog button handler that clears the account list's error state, whichever button was pressed:
 * it blanks the info dialog's message and drops the stored error messages.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class AccountListClearErrorListener implements DialogInterface.OnClickListener {
    final AccountListActivity activity;

    AccountListClearErrorListener(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.infoDialog.setMessage("");
        activity.errorMessages = null;
    }
}
