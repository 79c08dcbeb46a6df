/*
 * Runnable that looks up the group's child activity registered as CHAT_ACTIVITY and, only when one
 * exists, calls ChatActivity.doNothing.
 */
package com.ralnerex.android.ui;

final class ChatListUpdatedTask implements Runnable {

    final ChatActivityGroup group;

    ChatListUpdatedTask(ChatActivityGroup group) {
        this.group = group;
    }

    public final void run() {
        ChatActivity currentActivity = (ChatActivity)group.getLocalActivityManager().getActivity("CHAT_ACTIVITY");
        if (currentActivity != null) {
            ChatActivity.doNothing();
        }
    }
}
