/*
 * Dialog button handler that marks the pending toBeAddedContact as visible and clears the
 * dialog-showing flag. With no pending contact it does nothing, and the flag stays set.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class ContactShowListener implements android.content.DialogInterface.OnClickListener {
    
    final ContactListActivity activity;
    
    ContactShowListener(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        if (activity.toBeAddedContact != null) {
            activity.control.getContactControl().setContactVisible(activity.toBeAddedContact, true);
            activity.control.getUiControl().setDialogShowing(false);
        }
    }
}
