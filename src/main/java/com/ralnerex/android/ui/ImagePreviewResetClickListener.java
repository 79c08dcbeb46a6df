/*
 * Button handler that calls the preview activity's navigate with RESULT_CANCELED, ignoring the
 * clicked view.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.view.View;

final class ImagePreviewResetClickListener implements View.OnClickListener {
    
    final ImagePreviewActivity activity;

    ImagePreviewResetClickListener(ImagePreviewActivity imagePreviewActivity) {
        this.activity = imagePreviewActivity;
    }
    
    public final void onClick(View view) {
    	activity.navigate(Activity.RESULT_CANCELED);
    }
}
