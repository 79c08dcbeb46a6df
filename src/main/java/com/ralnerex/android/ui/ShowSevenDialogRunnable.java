package com.ralnerex.android.ui;

final class ShowSevenDialogRunnable implements Runnable {
    
    final MainActivity activity;

    ShowSevenDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Dialog 7 is the one the reset and dismiss runnables close.
     */
    public final void run() {
        activity.showDialog(7);
    }
}
