/*
 * When the dialog is dismissed, reloads the contacts with true and then clears the UI control's
 * dialog-showing flag.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class ContactDialogDismissListener implements android.content.DialogInterface.OnDismissListener {
    
    final ContactListActivity activity;
    
    ContactDialogDismissListener(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void onDismiss(DialogInterface dialogInterface) {
        activity.reloadContacts(true);
        activity.control.getUiControl().setDialogShowing(false);
    }
}
