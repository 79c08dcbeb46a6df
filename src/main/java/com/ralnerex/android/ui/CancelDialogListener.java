package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    
    final ChatListActivity activity;
    
    CancelDialogListener(ChatListActivity activity) {
        this.activity = activity;
    }

    /**
     * The id must match the id the activity passed to showDialog.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.dismissDialog(ChatListActivity.DLGID_REQUEST_CLEAR_CHATLIST);
    }
}
