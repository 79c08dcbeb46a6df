/*
 * Alert button handler that closes the owning add-contact dialog, held in this.dialog, rather than
 * the alert passed in, so the whole add flow ends.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class AddBuddyDismissListener implements DialogInterface.OnClickListener {
    final AddBuddyDialog dialog;

    AddBuddyDismissListener(AddBuddyDialog addBuddyDialog) {
        this.dialog = addBuddyDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
