package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class ContactDialogClickListener implements android.content.DialogInterface.OnClickListener {
    
    final ContactListActivity activity;
    
    ContactDialogClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * Calls showContactDialog with null before clearing the dialog-active flag, the same order
     * RemoveContactListener uses.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.showContactDialog(null);
        activity.control.getUiControl().setDialogActive(false);
    }
}
