/*
 * Task that closes the account list's managed dialog 4 and resets its error state.
 */
package com.ralnerex.android.ui;

final class AccountListErrorRunnable implements Runnable {
    final AccountListActivity activity;

    AccountListErrorRunnable(AccountListActivity accountListActivity) {
        this.activity = accountListActivity;
    }

    @Override
    public final void run() {
        if (activity.infoDialog != null) {
            try {
                // Any exception here, such as when dialog 4 was never shown, is ignored so the
                // message and error list are still cleared.
                activity.dismissDialog(4);
            } catch (Exception ex) {
            }
            activity.infoDialog.setMessage("");
        }
        activity.errorMessages = null;
    }
}
