/*
 * Lets the user pick a photo from the camera or the gallery, turns it into JPEG bytes and hands
 * them to a subclass through onImageReady. onCreate shows a camera-or-gallery dialog when external
 * storage is mounted and otherwise goes straight to the gallery, and launchPicker starts the
 * chosen app with request code 1 for the camera or 2 for the gallery. onActivityResult passes
 * successful results to handleResult, which finds a content Uri or falls back to the bitmap in the
 * "data" extra, stores the bytes and the source, then calls onImageReady or onNoData. Each outcome
 * is logged with the event type given to the constructor and tagged with the source name.
 */
package com.ralnerex.android.ui;

import com.ralnerex.android.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.commons.BitmapUtils;
import com.ralnerex.android.control.AppControl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base picker for choosing photos.
 */
public abstract class PhotoPickerActivity extends Activity {
    /**
     * Media store row inserted for camera shots and cleared for gallery picks; handleResult falls
     * back to it when the result carries no data Uri.
     */
    private Uri outputUri;
    private final int titleResId;
    /**
     * Request code of the last handled result; getSourceName maps 1 to "camera" and anything else,
     * including the initial 0, to "gallery".
     */
    private int pickSource;
    private byte[] imageData;
    private final EventType eventType;
    
    public PhotoPickerActivity(EventType eventType, int titleResId) {
        this.eventType = eventType;
        this.titleResId = titleResId;
    }
    
    /**
     * Utility method for resolving a Uri for choosing an image.
     */
    protected static Uri resolveUri(Intent intent, Uri uri) {
        if (uri == null && intent != null && intent.getAction() != null) {
            // The uri may be passed as the intent action
            try {
                uri = Uri.parse(intent.getAction());
                if (!uri.isAbsolute()) {
                    uri = null;
                }
            } catch (Exception e) {
                // Ignore any errors
            }
        }
        return uri;
    }

    /**
     * Codes 1 and 2 must match the cases in onActivityResult; any other code starts nothing.
     */
    void launchPicker(int requestCode) {
        if (requestCode == 1) {
            // on cameras ensure the output uri is stored
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, "camera-image.jpg");
            // Without mounted storage outputUri is not reset, so it keeps whatever value it held
            // before.
            if (AndroidUtils.isExternalStorageMounted()) {
                outputUri = AppControl.getInstance().getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // The camera intent reads outputUri, so it has to be built after the insert above.
            final Intent picker = createCameraIntent();
            startActivityForResult(picker, 1);
        } else if (requestCode == 2) {
            // gallery, any output
            outputUri = null;
            final Intent picker = createGalleryIntent();
            startActivityForResult(Intent.createChooser(picker, getString(R.string.chooser_take_picture)), 2);
        }
    }
    
    protected abstract void onImageReady();
    
    /**
     * The source comes from pickSource, so anything logged before handleResult has run is tagged
     * "gallery".
     */
    private void logResult(String result) {
        String source = getSourceName();
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("source", source);
        eventParams.put("result", result);
        FlurryLogger.getInstance().logEvent(eventType, eventParams);
    }
    
    /**
     * Returns null when there is no result or its "data" extra is absent or not a Bitmap. The
     * bitmap is recycled in finally, even if JPEG conversion throws.
     */
    private static byte[] extractBitmapBytes(Intent result) {
        byte[] imageData = null;
        Parcelable extraData = result != null ? result.getParcelableExtra("data") : null;
        if (extraData instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) extraData;
            try {
                imageData = BitmapUtils.toJpegBytes(bitmap);
            } finally {
                bitmap.recycle();
            }
        }
        return imageData;
    }
    
    protected final void handleResult(int source, Intent result, Uri uri) {
        if (uri == null) {
            // no uri is given, try to resolve it from the intent or the default output uri
            uri = resolveUri(result, (result != null && result.getData() != null) ? result.getData() : outputUri);
        }
        // With no Uri the bitmap in the "data" extra is used. readImage returns null on
        // IOException, and a null here leads to onNoData.
        byte[] imageData = uri == null ? extractBitmapBytes(result) : readImage(uri);
        // Source and bytes are stored before the callback so the subclass can read them through
        // getSourceName and getImageData.
        pickSource = source;
        this.imageData = imageData;
        if (this.imageData != null) {
            // inform the subclass
            onImageReady();
        } else {
            Log.e("PhotoPicker", "No data for choosing picture! " + (result != null ? result.getData() : null));
            onNoData();
        }
    }
    
    /**
     * Called when a picking error has occured
     */
    protected void onPickError(Exception e) {
        logResult(e.toString());
    }
    
    protected final void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
    
    /**
     * Reads the image contents from the given content
     */
    protected byte[] readImage(Uri uri) {
        byte[] imageData = null;
        try {
            imageData = BitmapUtils.loadScaledJpeg(getContentResolver(), uri);
        } catch (IOException e) {
            Log.e("PhotoPicker", "Could not get image to set.", e);
        }
        return imageData;
    }
    
    protected Intent createGalleryIntent() {
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        picker.setType("image/*");
        picker.putExtra("aspectX", 1);
        picker.putExtra("aspectY", 1);
        return picker;
    }
    
    protected Intent createCameraIntent() {
        Intent picker = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The extra is added only above API level 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // request the action icons in the camera application
            picker.putExtra("android.intent.extra.showActionIcons", true);
        }
        // outputUri may be null here, and then handleResult relies on the bitmap in the "data"
        // extra.
        picker.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        
        picker.putExtra("aspectX", 1);
        picker.putExtra("aspectY", 1);
        return picker;
    }
    
    /**
     * Called when the result does not contain any data
     */
    protected void onNoData() {
        logResult("nodata");
    }
    
    protected final String getSourceName() {
        return pickSource == 1 ? "camera"
                : "gallery";
    }
    
    protected final byte[] getImageData() {
        return this.imageData;
    }
    
    protected final Uri getOutputUri() {
        return outputUri;
    }
    
    protected final void onAccepted() {
        logResult("accepted");
    }
    
    protected final void onNotAccepted() {
        logResult("not accepted");
    }
    
    protected final void onCancelled() {
        logResult("cancelled");
    }
    
    /**
     * Clears the stored bytes before returning RESULT_CANCELED to the caller.
     */
    protected final void cancelAndFinish() {
        imageData = null;
        setResult(RESULT_CANCELED);
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        String logMessage = "onActivityResult(" + requestCode + "," + resultCode + ", " + result + ")";
        // Cancellation finishes at once; result codes other than OK and CANCELED are ignored, as
        // are unknown request codes.
        if (resultCode == RESULT_CANCELED) {
            // canceled by user, we want to return directly to the calling activity
            cancelAndFinish();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                // fall through
            case 2:
                handleResult(requestCode, result, null);
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AndroidUtils.isExternalStorageMounted()) {
            // let the user choose between camera and gallery
            showDialog(33);
        } else {
            // launch directly
            launchPicker(2);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        String logMessage = "Request to show dialog: " + id;
        Dialog result = null;
        
        // Only id 33 builds a dialog, and it first marks a dialog as showing in the UI control.
        // Item 0 is the camera and item 1 the gallery, and both the click and cancel listeners
        // receive this activity. Any other id returns null.
        switch (id) {
        case 33:
            AppControl.getInstance().getUiControl().setDialogShowing(true);
            CharSequence[] items = {
                                    getString(R.string.chooser_take_picture_camera),
                                    getString(R.string.chooser_take_picture_gallery), };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleResId).setItems(items, new PhotoPickerDialogClickListener(this));
            result = builder.create();
            result.setOnCancelListener(new PhotoPickerCancelListener(this));
            break;
        default:
            break;
        }
        
        return result;
    }
}
