package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class ContactDialogClickListener implements android.content.DialogInterface.OnClickListener {
    
    final ContactListActivity activity;
    
    ContactDialogClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears the selection before clearing the dialog-active flag, the same order
     * RemoveContactListener uses.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.selectedContact = null;
        activity.control.getUiControl().setDialogShowing(false);
    }
}
