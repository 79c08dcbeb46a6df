/*
 * Shows dialog 7, the dialog that ResetDialogRunnable and ResetAllDialogsRunnable try to dismiss
 * first.
 */
package com.ralnerex.android.ui;

final class ShowLogoutDialogRunnable implements Runnable {
    
    final MainActivity activity;

    ShowLogoutDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        activity.showDialog(7);
    }
}
