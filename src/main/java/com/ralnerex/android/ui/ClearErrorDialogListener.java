/*
 * Click handler that dismisses dialog 1, whatever the button, then blanks both that dialog's
 * message and the activity's stored error text, so a later showing starts empty.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class ClearErrorDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ClearErrorDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog(1);
        activity.errorDialog.setMessage("");
        activity.errorMessage = "";
    }
}
