package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.content.Intent;

import com.ralnerex.android.FlurryLogger.EventType;

/**
 * Photo picker used for sending a picture.
 */
public final class SendPhotoPickerActivity extends PhotoPickerActivity {
    
    /**
     * Title and event type are fixed here; the base class handles the camera/gallery choice.
     */
    public SendPhotoPickerActivity() {
        super(EventType.SEND_PICTURE, R.string.title_chooser_take_picture);
    }
    
    /**
     * Called when the image data is available.
     */
    @Override
    protected final void onImageReady() {
        // Matches by reference; getSourceName returns the interned literal "camera".
        boolean fromCamera = "camera" == getSourceName();
        if (fromCamera) {
            // return the image to the caller
            finishWithData();
        } else {
            // show the image preview screen for confirmation
            final Intent intent = new Intent(SendPhotoPickerActivity.this, ImagePreviewActivity.class);
            // Gallery images go through the preview screen; its result arrives with request code
            // 9901.
            intent.putExtra("data", getImageData());
            startActivityForResult(intent, 9901);
        }
    }
    
    private void finishWithData() {
        // The image bytes go back to the caller as the "data" extra on the launching intent.
        getIntent().putExtra("data", getImageData());
        setResult(RESULT_OK, getIntent());
        setImageData(getImageData());
        finish();
    }
    
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A cancel from any request, including the preview, returns straight to the caller.
        if (resultCode == RESULT_CANCELED) {
            // canceled by user, we want to return directly to the calling activity
            cancelAndFinish();
        } else if (9901 == requestCode) {
            if (RESULT_OK == resultCode) {
                finishWithData();
            } else {
                cancelAndFinish();
            }
        } else {
            // Codes 1 and 2 reach the base class, which handles the picker results.
            super.onActivityResult(requestCode, resultCode, result);
        }
    }
}
