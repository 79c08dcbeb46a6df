/*
 * Runnable that tells the chat activity group to switch its child activity.
 */
package com.ralnerex.android.ui;

final class CurrentChatChangedTask implements Runnable {

    final ChatActivityGroup group;

    CurrentChatChangedTask(ChatActivityGroup group) {
        this.group = group;
    }

    public final void run() {
        group.switchChildActivity();
    }
}
