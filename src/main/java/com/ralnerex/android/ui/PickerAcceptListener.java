/*
 * Accept button handler for the photo picker. It returns the image bytes as the "data" extra with
 * RESULT_OK, runs onAccepted, removes dialog 34 and finishes the activity.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class PickerAcceptListener implements android.content.DialogInterface.OnClickListener {
    
    final DisplayPhotoPickerActivity activity;
    
    PickerAcceptListener(DisplayPhotoPickerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        // The result intent is the activity's own launch intent with the extra added to it.
        Intent data = activity.getIntent().putExtra("data", activity.getImageData());
        activity.setImageData((byte[]) null);
        activity.setResult(Activity.RESULT_OK, data);
        activity.onAccepted();
        activity.removeDialog(34);
        activity.finish();
    }
}
