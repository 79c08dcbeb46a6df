/*
 * Dialog button handler that dismisses the contact list activity's managed dialog 1, whichever
 * button was pressed.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class DismissDialogListener1 implements android.content.DialogInterface.OnClickListener {
    
    final ContactListActivity activity;
    
    DismissDialogListener1(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface argDialog, int argValue) {
        activity.dismissDialog(1);
    }
}
