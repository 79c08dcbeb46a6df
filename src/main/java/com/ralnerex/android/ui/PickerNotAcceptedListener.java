/*
 * Reject button handler: removes dialog 34, runs onNotAccepted, then cancels and finishes the
 * picker activity. This is the same order as the cancel path, but with its own hook.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class PickerNotAcceptedListener implements android.content.DialogInterface.OnClickListener {
    
    final DisplayPhotoPickerActivity activity;
    
    PickerNotAcceptedListener(DisplayPhotoPickerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        activity.removeDialog(34);
        activity.onNotAccepted();
        activity.cancelAndFinish();
    }
}
