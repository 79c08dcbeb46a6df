/*
 * Shows dialog 6 of the held main activity each time it runs.
 */
package com.ralnerex.android.ui;

final class ShowFbConnectDialogRunnable implements Runnable {
    
    /**
     * Kept so run, called later, can reach the activity.
     */
    final MainActivity activity;

    ShowFbConnectDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        activity.showDialog(6);
    }
}
