/*
 * Reacts to screen changes on the chat screen. When the screen turns on and a message adapter
 * exists, it redraws the message list and asks the conversation control to refresh the active
 * chat; screen-off events do nothing.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.adapters.ChatAdapter;
import com.ralnerex.android.commons.ScreenStateListener;

final class ChatScreenStateListener implements ScreenStateListener {

    final ChatActivity activity;

    ChatScreenStateListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScreenStateChanged(boolean isScreenOn) {
        ChatAdapter messageAdapter = activity.getMessageAdapter();
        if (isScreenOn && messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
            activity.controller.getConversationControl().refreshActiveChat();
        }
    }
}
