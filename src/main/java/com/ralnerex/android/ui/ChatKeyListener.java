/*
 * Intercepts keys typed into the chat input. Enter without Shift sends the message, and Back
 * closes the chat by passing null to openChatWindow. Any other key sends a typing notice for the
 * current contact, when there is one, before normal text handling.
 */
package com.ralnerex.android.ui;

import android.text.Editable;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;

final class ChatKeyListener extends TextKeyListener {
    
    final ChatActivity activity;

    public ChatKeyListener(ChatActivity activity) {
        // No automatic capitalisation; auto-text is switched on.
        super(Capitalize.NONE, true);
        this.activity = activity;
    }

    public final boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && getMetaState(content, KeyEvent.META_SHIFT_ON) == 0) {
            ChatActivity.sendMessage(activity);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.controller.getConversationControl().openChatWindow(null);
            return true;
        }

        if (activity.currentContact != null) {
            activity.controller.getConversationControl().notifyTyping(activity.currentContact);
        }

        return super.onKeyDown(view, content, keyCode, event);
    }
}
