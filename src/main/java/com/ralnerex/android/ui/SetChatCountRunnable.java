/*
 * Holds a chat count fixed at construction and writes it to the activity's chat tab icon when run.
 */
package com.ralnerex.android.ui;

final class SetChatCountRunnable implements Runnable {
    
    final MainActivity activity;
    final int chatCount;

    SetChatCountRunnable(MainActivity mainActivity, int chatCount) {
        this.activity = mainActivity;
        this.chatCount = chatCount;
    }

    public final void run() {
        activity.chatTabIcon.setCount(chatCount);
    }
}
