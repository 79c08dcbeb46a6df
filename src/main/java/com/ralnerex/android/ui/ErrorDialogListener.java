package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class ErrorDialogListener implements android.content.DialogInterface.OnClickListener {
    
    final AbstractSigninActivity activity;
    
    ErrorDialogListener(AbstractSigninActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses dialog 17, the id this activity must have passed to showDialog, then clears the
     * message so the dialog is not shown again.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.dismissDialog(17);
        activity.errorMessage = null;
    }
}
