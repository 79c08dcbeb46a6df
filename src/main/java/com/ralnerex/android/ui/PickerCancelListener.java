/*
 * When the picker dialog is cancelled, removes managed dialog 34 so it is not restored, then runs
 * onCancelled, then cancels and finishes the activity.
 */
package com.ralnerex.android.ui;

import android.content.DialogInterface;

final class PickerCancelListener implements android.content.DialogInterface.OnCancelListener {
    
    final DisplayPhotoPickerActivity activity;
    
    PickerCancelListener(DisplayPhotoPickerActivity activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(34);
        activity.onCancelled();
        activity.cancelAndFinish();
    }
}
