package com.ralnerex.android.ui;

import android.content.DialogInterface;

import com.ralnerex.android.commons.RefreshHelper;
import com.ralnerex.sdk.android.control.ChatController;

final class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
    
    final ChatListActivity activity;
    final ChatController chatController;
    
    ConfirmDialogListener(ChatListActivity activity, ChatController chatController) {
        this.activity = activity;
        this.chatController = chatController;
    }

    /**
     * Starts a chat list refresh and records activity on the adapter's refresh helper when one
     * exists. It then closes the clear-chat-list dialog, as CancelDialogListener does.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        chatController.refreshChatList();
        RefreshHelper refreshHelper = activity.getListAdapter().getRefresher();
        if (refreshHelper != null) {
            refreshHelper.recordActivity();
        }
        activity.dismissDialog(ChatListActivity.DLGID_REQUEST_CLEAR_CHATLIST);
    }
}
