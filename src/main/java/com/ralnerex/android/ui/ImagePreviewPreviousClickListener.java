/*
 * Button handler that calls the preview activity's navigate with RESULT_OK, ignoring the clicked
 * view.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.view.View;

final class ImagePreviewPreviousClickListener implements View.OnClickListener {

    final ImagePreviewActivity activity;

    ImagePreviewPreviousClickListener(ImagePreviewActivity imagePreviewActivity) {
        this.activity = imagePreviewActivity;
    }

    public final void onClick(View view) {
        activity.navigate(Activity.RESULT_OK);
    }
}
