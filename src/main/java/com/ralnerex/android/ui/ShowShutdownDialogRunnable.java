package com.ralnerex.android.ui;

final class ShowShutdownDialogRunnable implements Runnable {
    
    final MainActivity activity;

    ShowShutdownDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Shows dialog 4, which ClearShutdownDialogListener later dismisses and empties.
     */
    public final void run() {
        activity.showDialog(4);
    }
}
