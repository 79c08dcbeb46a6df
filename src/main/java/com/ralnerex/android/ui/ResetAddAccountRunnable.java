/*
 * Task that returns the add-account dialog to its start: user and password fields emptied, focus
 * on the user field, auto-login checked, first network selected, network list mode shown.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.ui.AddAccountDialog.Mode;

final class ResetAddAccountRunnable implements Runnable {
    final AddAccountDialog dialog;

    ResetAddAccountRunnable(AddAccountDialog addAccountDialog) {
        this.dialog = addAccountDialog;
    }

    @Override
    public final void run() {
        dialog.userField.setText("");
        dialog.userField.requestFocus();
        dialog.passwordField.setText("");
        dialog.autoLoginBox.setChecked(true);
        dialog.networkList.setSelection(0);
        dialog.setMode(Mode.NETWORK_LIST);
    }
}
