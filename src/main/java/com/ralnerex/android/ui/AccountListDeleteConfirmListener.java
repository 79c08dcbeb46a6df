/*
 * Confirmation handler for deleting an account: removes the activity's dialogAccount through the
 * account controller, clears both account references and marks no dialog as showing.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

import com.ralnerex.android.control.AppControl;

final class AccountListDeleteConfirmListener implements DialogInterface.OnClickListener {
    final AccountListActivity activity;

    AccountListDeleteConfirmListener(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Removal must happen before dialogAccount is nulled on the next line, since it reads that
        // field.
        AppControl.getInstance().getAccountControl().removeAccount(activity.dialogAccount);
        activity.dialogAccount = null;
        activity.selectedAccount = null;
        AppControl.getInstance().getUiControl().setDialogShowing(false);
    }
}
