package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class RemoveContactListener implements android.content.DialogInterface.OnClickListener {
    
    final ContactListActivity activity;
    
    RemoveContactListener(ContactListActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes the selected contact first, then clears the selection. It dismisses the contact
     * dialog only while it is still showing, and always clears the flag last.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.control.getContactControl().removeContact(activity.selectedContact);
        activity.selectedContact = null;
        if (activity.isContactDialogShowing()) {
            activity.contactDialog.dismiss();
        }
        activity.control.getUiControl().setDialogShowing(false);
    }
}
