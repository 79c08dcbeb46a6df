/*
 * Click handler that dismisses dialog 4, whatever the button, then blanks both that dialog's
 * message and the activity's stored shutdown text, so the next showing starts empty.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class ClearShutdownDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ClearShutdownDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog(4);
        activity.shutdownDialog.setMessage("");
        activity.shutdownMessage = "";
    }
}
