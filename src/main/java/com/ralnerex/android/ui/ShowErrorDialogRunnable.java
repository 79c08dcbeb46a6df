package com.ralnerex.android.ui;

final class ShowErrorDialogRunnable implements Runnable {
    
    final MainActivity activity;

    ShowErrorDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Shows dialog 6. DialogDismissListener removes it and clears the FB connect mode.
     */
    public final void run() {
        String tag = MainActivity.TAG;
        activity.showDialog(6);
    }
}
