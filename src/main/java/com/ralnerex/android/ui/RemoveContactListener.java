package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class RemoveContactListener implements android.content.DialogInterface.OnClickListener {
    
    final ContactListActivity activity;
    
    RemoveContactListener(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes the selected contact first, then resets the contact dialog. It dismisses the dialog
     * only while it is still showing, and always clears the flag last.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.control.getDataStore().removeContact(activity.selectedContact);
        activity.showContactDialog(null);
        if (activity.isContactDialogShowing()) {
            activity.contactDialog.dismiss();
        }
        activity.control.getUiControl().setDialogActive(false);
    }
}
