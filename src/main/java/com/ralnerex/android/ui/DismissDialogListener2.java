package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class DismissDialogListener2 implements android.content.DialogInterface.OnClickListener {
    
    final ChatListActivity activity;
    
    DismissDialogListener2(ChatListActivity activity) {
        this.activity = activity;
    }

    /**
     * The id must match the id the activity passed to showDialog.
     */
    public final void onClick(DialogInterface dialogInterface, int j) {
        activity.dismissDialog(ChatListActivity.DLGID_NOT_SUPPORTED_YET);
    }
}
