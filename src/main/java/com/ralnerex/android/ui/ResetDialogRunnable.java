/*
 * Dismisses dialog 7, ignoring any exception from it, and then shows dialog 5.
 */
package com.ralnerex.android.ui;

final class ResetDialogRunnable implements Runnable {
    
    final MainActivity activity;

    ResetDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        try {
            activity.dismissDialog(7);
        } catch(Exception exception) { }
        activity.showDialog(5);
    }
}
