/*
 * Dismisses dialog 2 and then asks the UI control to refresh with false; the
 * IllegalArgumentException from a dialog that was never shown is swallowed, so the refresh happens
 * either way.
 */
package com.ralnerex.android.ui;

final class DismissDialogAndRefreshRunnable implements Runnable {
    
    final MainActivity activity;

    DismissDialogAndRefreshRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        try {
            activity.dismissDialog(2);
        } catch(IllegalArgumentException illegalargumentexception) { }
        activity.control.getUiControl().refresh(false);
    }
}
