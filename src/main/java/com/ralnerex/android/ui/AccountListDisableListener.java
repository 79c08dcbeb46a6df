/*
 * Dialog button handler that backs out of an account dialog without acting on the account: it
 * tells the UI controller no dialog is showing and forgets both the dialog and selected account.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

import com.ralnerex.android.control.AppControl;

final class AccountListDisableListener implements DialogInterface.OnClickListener {
    final AccountListActivity activity;

    AccountListDisableListener(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppControl.getInstance().getUiControl().setDialogShowing(false);
        activity.dialogAccount = null;
        activity.selectedAccount = null;
    }
}
