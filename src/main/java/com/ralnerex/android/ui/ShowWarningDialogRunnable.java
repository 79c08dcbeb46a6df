package com.ralnerex.android.ui;

final class ShowWarningDialogRunnable implements Runnable {
    
    final MainActivity activity;

    ShowWarningDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Shows dialog 4, which ClearMessageDialogListener later dismisses and empties.
     */
    public final void run() {
        activity.showDialog(4);
    }
}
