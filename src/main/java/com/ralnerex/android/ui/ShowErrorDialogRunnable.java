/*
 * Shows dialog 1. Before that, if the current account exists and is pending, it switches to tab 2
 * and clears the pending state with false; a null account skips this step.
 */
package com.ralnerex.android.ui;

import com.ralnerex.sdk.domain.account.EAccount;

final class ShowErrorDialogRunnable implements Runnable {
    
    final MainActivity activity;

    ShowErrorDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        EAccount eaccount = activity.control.getAccountControl().getCurrentAccountInfo();
        if (eaccount != null && eaccount.isPending()) {
            activity.getTabHost().setCurrentTab(2);
            eaccount.clearPending(false);
        }
        activity.showDialog(1);
    }
}
