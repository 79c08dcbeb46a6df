package com.ralnerex.android.ui;

final class ShowDialogRunnable implements Runnable {
    
    final MainActivity activity;
    final int dialogId;

    ShowDialogRunnable(MainActivity mainActivity, int i) {
        this.activity = mainActivity;
        this.dialogId = i;
    }

    /**
     * The int given at construction becomes the chat tab icon count.
     */
    public final void run() {
        activity.chatTabIcon.setCount(dialogId);
    }
}
