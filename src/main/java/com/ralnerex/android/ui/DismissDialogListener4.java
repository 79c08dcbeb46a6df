/*
 * Dialog button handler that dismisses the contact list activity's managed dialog 4; the button
 * index is ignored.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class DismissDialogListener4 implements android.content.DialogInterface.OnClickListener {
    
    final ContactListActivity activity;
    
    DismissDialogListener4(ContactListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.dismissDialog(4);
    }
}
